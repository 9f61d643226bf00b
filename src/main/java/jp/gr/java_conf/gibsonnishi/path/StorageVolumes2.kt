package jp.gr.java_conf.gibsonnishi.path

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import java.lang.reflect.Method
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log

object StorageVolumes2 {
    /**
     * DIRECTORY_DOCUMENTS and DIRECTORY_AUDIOBOOKS are only matched from Android Q on.
     */
    private val standardDirectories = if (SDK_INT >= Build.VERSION_CODES.Q) arrayOf<String>(
        Environment.DIRECTORY_MUSIC,
        Environment.DIRECTORY_PODCASTS,
        Environment.DIRECTORY_RINGTONES,
        Environment.DIRECTORY_ALARMS,
        Environment.DIRECTORY_NOTIFICATIONS,
        Environment.DIRECTORY_PICTURES,
        Environment.DIRECTORY_MOVIES,
        Environment.DIRECTORY_DOWNLOADS,
        Environment.DIRECTORY_DCIM,
        Environment.DIRECTORY_DOCUMENTS,
        Environment.DIRECTORY_AUDIOBOOKS
    ) else arrayOf<String>(
        Environment.DIRECTORY_MUSIC,
        Environment.DIRECTORY_PODCASTS,
        Environment.DIRECTORY_RINGTONES,
        Environment.DIRECTORY_ALARMS,
        Environment.DIRECTORY_NOTIFICATIONS,
        Environment.DIRECTORY_PICTURES,
        Environment.DIRECTORY_MOVIES,
        Environment.DIRECTORY_DOWNLOADS,
        Environment.DIRECTORY_DCIM
    )

    /**
     * The first volume whose path occurs anywhere inside path decides the result, so list order
     * settles overlaps; no match or a listing failure gives false.
     */
    @RequiresApi(24)
    fun isRemovableVolumePath(context: Context, path: String): Boolean {
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            for (volume in sm.getStorageVolumes()) {
                var volumePath = ""
                try {
                    // getPath is reached by reflection; a volume whose path cannot be read keeps
                    // an empty path and is skipped.
                    volumePath = volume.javaClass.getDeclaredMethod("getPath")
                        .invoke(volume) as String
                } catch (ignored: Exception) {
                }
                if (volumePath.length > 0) {
                    // A path under mnt/media_rw is rewritten to its storage form before matching.
                    if (volumePath.contains("mnt/media_rw")) {
                        volumePath = volumePath.replace("mnt/media_rw", "storage")
                    }
                    if (path.contains(volumePath)) {
                        return volume.isRemovable
                    }
                }
            }
        } catch (ex: Exception) {
            Log.logException(ex)
        }
        return false
    }

    /**
     * Before API 24, getVolumeList, getPath and isRemovable are reached by reflection; any failure
     * is logged and gives false.
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun isRemovableLegacyPath(context: Context, path: String): Boolean {
        if (SDK_INT >= 24) {
            return isRemovableVolumePath(context, path)
        }
        val mStorageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            val result = mStorageManager.javaClass.getDeclaredMethod("getVolumeList")
                .invoke(mStorageManager) as Array<Any>
            for (storageVolumeElement in result) {
                val isRemovable: Method = storageVolumeElement.javaClass.getDeclaredMethod("isRemovable")
                val p: String = storageVolumeElement.javaClass.getDeclaredMethod("getPath")
                    .invoke(storageVolumeElement) as String
                // Substring containment, so the first matching volume in list order wins.
                if (path.contains(p)) {
                    return isRemovable.invoke(storageVolumeElement) as Boolean
                }
            }
        } catch (ex: Exception) {
            Log.logException(ex)
        }
        return false
    }

    /**
     * Exact, case-sensitive match against the list for the running release.
     */
    fun isStandardDirectory(dir: String): Boolean {
        for (standardDir in standardDirectories) {
            if (standardDir == dir) return true
        }
        return false
    }
}
