/*
 * Logs a Throwable at verbose level, as an Rx error callback.
 */
package jp.gr.java_conf.gibsonnishi.service

import jp.gr.java_conf.gibsonnishi.log.Logger

object LogErrorFunction: (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        Logger.verbose("error:$p1")
    }
}
