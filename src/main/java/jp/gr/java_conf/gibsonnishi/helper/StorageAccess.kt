/*
 * Decides whether the app may write to the default music directory and builds the intent that asks
 * the user for access. Each check reads the directory from SaveDirectoryManager and passes it to
 * DocumentUiHelper; from Q on, a standard directory counts as writable without asking.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager
import jp.gr.java_conf.gibsonnishi.path.DocumentUiHelper
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

object StorageAccess {

    /**
     * Below Q, and for non-standard directories from Q on, the answer comes from DocumentUiHelper.
     */
    fun hasVolumeAccess(context: Context, storageVolume: StorageVolumeInfo): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (StorageVolumes.isStandardDirectory(SaveDirectoryManager.getDefaultMusicDirectory())) {
                true
            } else {
                DocumentUiHelper.canWriteVolume(context, storageVolume, SaveDirectoryManager.getDefaultMusicDirectory())
            }
        } else {
            DocumentUiHelper.canWriteVolume(context, storageVolume, SaveDirectoryManager.getDefaultMusicDirectory())
        }
    }

    fun hasStorageAccess(context: Context): Boolean {
        return DocumentUiHelper.hasPrimaryWritePermission(context, SaveDirectoryManager.getDefaultMusicDirectory())
    }

    /**
     * An empty default directory is passed on as null instead of an empty string.
     */
    fun createStorageAccessIntent(activity: Activity, storageVolume: StorageVolumeInfo): Intent {
        val storagePath =
            if (SaveDirectoryManager.getDefaultMusicDirectory().isEmpty())
                null else SaveDirectoryManager.getDefaultMusicDirectory()
        return DocumentUiHelper.createPermissionIntent(activity, storageVolume, storagePath)
    }
}
