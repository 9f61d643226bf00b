package jp.gr.java_conf.gibsonnishi.helper

import android.Manifest

/** Collection of permissions the app needs to work */

object PermissionLists {

    /**
     * Record permission first, then the same two storage entries that getStoragePermissions
     * returns.
     */
    fun getRecordAndStoragePermissions() =
        arrayOf(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun getRecordPermission() = arrayOf(Manifest.permission.RECORD_AUDIO)

    fun getStoragePermissions() = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
