/*
 * Stores startup bookkeeping in the private "TimeElapsed" shared preferences file: a previous
 * version number, a startup count, a startup timestamp and an opt-out flag. Each getter returns a
 * fixed default when its key has never been written.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StartupPreferences @Inject constructor(private val application: Application) {

    private fun prefs(name: String): SharedPreferences = application.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getPreviousVersion(): Long =
        prefs("TimeElapsed").getLong("previous_version_key", 0L)

    fun getStartupCount(): Int =
        prefs("TimeElapsed").getInt("start_upC_count_key", 0)

    /**
     * A missing timestamp reads as -1, the same value reset writes, so -1 marks "not recorded".
     */
    fun getStartupTimeInMillis(): Long =
        prefs("TimeElapsed").getLong("startup_time_in_millis_key", -1L)

    fun isOptedOut(): Boolean =
        prefs("TimeElapsed").getBoolean("opt_out_key", false)

    /**
     * Restores the opt-out flag, count and timestamp to their read defaults; the stored previous
     * version is left unchanged.
     */
    fun reset() {
        setOptOut(false)
        setStartupCount(0)
        setStartupTimeInMillis(-1L)
    }

    fun setOptOut(optedOut: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a getter called right after sees the new value.
        prefs("TimeElapsed").edit().putBoolean("opt_out_key", optedOut).apply()
    }

    fun setPreviousVersion(version: Long) {
        prefs("TimeElapsed").edit().putLong("previous_version_key", version).apply()
    }

    fun setStartupCount(startupCount: Int) {
        prefs("TimeElapsed").edit().putInt("start_upC_count_key", startupCount).apply()
    }

    fun setStartupTimeInMillis(startTimestamp: Long) {
        prefs("TimeElapsed").edit().putLong("startup_time_in_millis_key", startTimestamp).apply()
    }
}
