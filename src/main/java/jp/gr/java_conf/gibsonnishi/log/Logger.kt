/*
 * Exposes a logging API as static calls on a single object, forwarding some calls to one optional
 * LogListener and ignoring the rest.
 */
package jp.gr.java_conf.gibsonnishi.log

import android.util.Log
import jp.gr.java_conf.gibsonnishi.log.output.LogOutput

// Only debug, warn, error and reportException reach the force-log listener; the other calls do nothing
object Logger {
    /**
     * Null until setForceLogListener is called; until then every call below does nothing.
     */
    private var listener: LogListener? = null

    @JvmStatic
    fun setForceLogListener(forceLogListener: LogListener): Logger {
        listener = forceLogListener
        return this
    }

    @JvmStatic
    fun verbose(message: String) {
    }

    @JvmStatic
    fun debug(message: String) {
        listener?.onLog(message, Log.DEBUG)
    }

    @JvmStatic
    fun info(message: String) {
    }

    @JvmStatic
    fun warn(message: String) {
        listener?.onLog(message, Log.WARN)
    }

    @JvmStatic
    fun error(message: String, throwable: Throwable) {
        // The message is forwarded first, then the throwable, as two separate listener calls.
        listener?.onLog(message, Log.ERROR)
        listener?.onException(throwable)
    }

    @JvmStatic
    fun trace(message: String) {
    }

    @JvmStatic
    fun infoWithThrowable(message: String, throwable: Throwable) {
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
    }

    @JvmStatic
    fun reportException(throwable: Throwable) {
        listener?.onException(throwable)
    }

    @JvmStatic
    fun withTag(tag: String, enabled: Boolean): Logger {
        return this
    }

    @JvmStatic
    fun withOutput(output: LogOutput): Logger {
        return this
    }

    interface LogListener {
        fun onLog(message: String, level: Int)
        fun onException(throwable: Throwable)
    }
}
