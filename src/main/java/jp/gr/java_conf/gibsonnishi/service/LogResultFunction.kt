/*
 * Logs a Boolean result at verbose level, as an Rx success callback.
 */
package jp.gr.java_conf.gibsonnishi.service

import jp.gr.java_conf.gibsonnishi.log.Logger

object LogResultFunction: (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        Logger.verbose("$p1, ret")
    }

}
