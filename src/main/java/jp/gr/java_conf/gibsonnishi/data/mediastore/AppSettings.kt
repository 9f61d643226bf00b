/*
 * Stores app-level flags and the list sort order in the private "app_setting" preferences file.
 * Each getter reads the file on every access, and each setter writes one key with apply(), so the
 * new value is visible in memory at once while the disk write happens asynchronously.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppSettings @Inject constructor(
    private val application: Application) {

    private val preferences: SharedPreferences
    get() = application.getSharedPreferences(SETTING_KEY,
        Context.MODE_PRIVATE)

    val isUpdateMediaStore: Boolean
    get() = preferences.getBoolean(LEGACY_STORAGE_UPDATED_KEY, false)

    val isLegacyFilesDialogDismissed: Boolean
    get() = preferences.getBoolean(OPT_OUT_LEGACY_FILES_DIALOG_KEY,
        false)

    /**
     * Falls back to 5 when no sort order has been saved; ARG_SORT is public so other code can use
     * the same key.
     */
    val sortOrder: Int
    get() = preferences.getInt(ARG_SORT, 5)

    fun setUpdateMediaStore(value: Boolean) {
        preferences.edit()
            .putBoolean(LEGACY_STORAGE_UPDATED_KEY, value)
            .apply()
    }

    fun setLegacyFilesDialogDismissed(value: Boolean) {
        preferences.edit()
            .putBoolean(OPT_OUT_LEGACY_FILES_DIALOG_KEY, value)
            .apply()
    }

    fun setSortOrder(orderBy: Int) {
        preferences.edit()
            .putInt(ARG_SORT, orderBy)
            .apply()
    }

    companion object {
        private const val LEGACY_STORAGE_UPDATED_KEY = "update_media_store.key"
        private const val OPT_OUT_LEGACY_FILES_DIALOG_KEY =
            "opt-out_legacy_files_dialog.key"
        private const val SETTING_KEY = "app_setting"
        const val ARG_SORT = "sort"
    }
}
