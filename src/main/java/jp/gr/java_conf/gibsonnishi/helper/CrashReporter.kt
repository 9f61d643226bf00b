/*
 * Sends log lines and exceptions to Firebase Crashlytics. Log lines are formatted as
 * "priority/tag: message", for example "4/Main: started".
 */
package jp.gr.java_conf.gibsonnishi.helper

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReporter {
    fun log(priority: Int, tag: String, message: String) {
        FirebaseCrashlytics.getInstance().log("$priority/$tag: $message")
    }

    fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
