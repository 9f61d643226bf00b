/*
 * Lets Kotlin callers install the force-log listener with two lambdas: an anonymous
 * Logger.LogListener forwards onLog to onMessage and onException to onException, and the Logger is
 * returned for chaining.
 */
package jp.gr.java_conf.gibsonnishi.log.ext

import jp.gr.java_conf.gibsonnishi.log.Logger

fun Logger.setForceLogListener(onMessage: (String, Int) -> Unit, onException: (Throwable) -> Unit): Logger {
    return setForceLogListener(object : Logger.LogListener {
        override fun onLog(message: String, level: Int) {
            onMessage(message, level)
        }

        override fun onException(throwable: Throwable) {
            onException.invoke(throwable)
        }
    })
}
