// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which
// is not rebuilt here: only the members the app calls. It writes to logcat and sends nothing.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    /**
     * Only logs; the real call persists this setting across launches.
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "collection enabled: $enabled")
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recordException", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
