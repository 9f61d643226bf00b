/*
 * Formats messages with a timestamp and the calling file, line and method, then writes them to the
 * Android log under one tag. Every public entry point passes through log. While enabled is false,
 * log drops the message. Otherwise log picks the plain-priority path or the path that appends a
 * stack trace.
 */
package jp.gr.java_conf.gibsonnishi.storage.models.ext

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Locale

object Log {
    /**
     * Gate checked first in log, so nothing is formatted or written while it is false.
     */
    private var enabled = false
    private var TAG: String = "Storage"

    @JvmStatic
    fun warn(message: String) {
        log(android.util.Log.WARN, message, null)
    }

    @JvmStatic
    fun debug(message: String) {
        log(android.util.Log.DEBUG, message, null)
    }

    @JvmStatic
    fun error(message: String) {
        log(android.util.Log.ERROR, message, null)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        log(android.util.Log.ERROR, "", throwable)
    }

    /**
     * Produces text such as "(Foo.kt:42)" from the caller's frame.
     */
    private fun callerLocation(element: StackTraceElement) = "(${element.fileName}:${element.lineNumber})"

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    private fun timestamp(): String =
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis())

    private fun formatMessage(message: String): String {
        val caller = callerStackElement()
        val flattenMessage = flattenLines(message)
        // Yields lines shaped like "<timestamp> <<(Foo.kt:42)#save>> text", all on one line.
        return "${timestamp()} <<${callerLocation(caller)}#${caller.methodName}>> $flattenMessage"
    }

    private fun flattenLines(message: String): String {
        // "\r\n" is replaced first; doing "\n" first would leave "\r\t" for Windows line endings.
        return message.replace("\r\n", "\t").replace("\n", "\t")
    }

    // Index 6 skips the logger's own frames and points at the code that called it
    private fun callerStackElement(): StackTraceElement {
        // The index counts fixed frames between here and the public method, so adding or removing
        // a wrapper in that chain changes which frame is reported.
        return Thread.currentThread()
            .stackTrace[6]
    }

    private fun stackTraceToString(e: Throwable): String {
        val result = StringWriter(256)
        val printWriter = PrintWriter(result, false)
        e.printStackTrace(printWriter)
        // Flush before reading the buffer so the whole trace has reached the StringWriter.
        printWriter.flush()
        return result.toString()
    }

    private fun log(priority: Int, message: String, e: Throwable?) {
        if (!enabled) return
        val text = formatMessage(message)
        if (e != null) {
            logWithException(priority, e, text)
        } else {
            logWithPriority(priority, text)
        }
    }

    private fun logWithPriority(priority: Int, message: String) {
        // Only these four priorities are written; any other value, such as VERBOSE, is silently
        // dropped.
        when (priority) {
            android.util.Log.ERROR -> android.util.Log.e(TAG, message)
            android.util.Log.WARN -> android.util.Log.w(TAG, message)
            android.util.Log.INFO -> android.util.Log.i(TAG, message)
            android.util.Log.DEBUG -> android.util.Log.d(TAG, message)
        }
    }
    private fun logWithException(priority: Int, e: Throwable, message: String) {
        val text = if (message.isEmpty()) {
            stackTraceToString(e)
        } else {
            // The trimmed trace follows the message with no separator, and trim drops the trace's
            // trailing newline.
            message + stackTraceToString(e).trim()
        }
        when (priority) {
            android.util.Log.ERROR -> android.util.Log.e(TAG, text)
            android.util.Log.WARN -> android.util.Log.w(TAG, text)
            android.util.Log.INFO -> android.util.Log.i(TAG, text)
            android.util.Log.DEBUG -> android.util.Log.d(TAG, text)
        }
    }

}
