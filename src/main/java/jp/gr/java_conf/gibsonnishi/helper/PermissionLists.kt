package jp.gr.java_conf.gibsonnishi.helper

import android.Manifest

/** Collection of permissions the app needs to work */

object PermissionLists {

    /**
     * Record permission first, then the same two storage entries that storagePermissions
     * returns.
     */
    val recordAndStoragePermissions get() =
        arrayOf(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    val recordPermission get() = arrayOf(Manifest.permission.RECORD_AUDIO)

    val storagePermissions get() = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
