/*
 * Finds, creates, lists and deletes the folders that hold wav recordings, on the primary volume
 * and on a secondary, removable one. Two layouts coexist. relativePath, under the music folder, is
 * used by the create methods and by per-volume paths. The appDirectoryName folder at a storage
 * root is what the listing, emptiness, media and delete methods touch. Those methods use
 * java.io.File directly, so the emptiness and media checks throw IllegalAccessException on Q and
 * later unless legacy external storage is in effect. The create methods return a
 * StorageCreateResult that keeps permission problems apart from other failures.
 */
package jp.gr.java_conf.gibsonnishi.core

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File
import java.io.FileFilter
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

@Singleton
class SaveDirectoryManager @Inject constructor(
    private val context: Context
) {
    companion object {
        /**
         * Empty below API 29.
         */
        private val defaultMusicDirectory: String = when {
            Build.VERSION.SDK_INT >= 29 -> Environment.DIRECTORY_MUSIC
            else -> ""
        }

        fun getDefaultMusicDirectory(): String {
            return defaultMusicDirectory
        }
    }

    /**
     * Used as the folder directly under a root by getInternalDirectory and getRemovableDirectory,
     * and also embedded in relativePath.
     */
    private val appDirectoryName = "myVoiceMemo"
    /**
     * The save location relative to a volume root; creation and getDirectoryForVolume both use it.
     */
    private val relativePath =
        Environment.DIRECTORY_MUSIC + "/" + appDirectoryName + "/" + WavFormat.label

    enum class StorageCreateResult {
        Created,
        PermissionError,
        Failed
    }

    /**
     * Returns Created only when VolumeFileAccess yields a file for relativePath on the primary
     * volume.
     */
    fun createInternalDirectory(): StorageCreateResult {
        // A single denied entry in storagePermissions gives PermissionError before any volume is
        // looked up.
        if (PermissionHelper.hasDeniedPermission(context, PermissionLists.storagePermissions)
        ) {
            return StorageCreateResult.PermissionError
        } else {
            val volume = StorageVolumes.getPrimaryVolume(context)

            // Success is judged only by getFile returning non-null; the returned file itself is
            // discarded.
            VolumeFileAccess
                .getFile(context, volume, relativePath)
                ?.let {
                    return StorageCreateResult.Created
                }?: return StorageCreateResult.Failed
        }
    }

    fun createRemovableSaveDirectory(storageVolume: StorageVolumeInfo): StorageCreateResult {
        // Only secondary volumes are handled; the primary volume always yields Failed.
        if (storageVolume.isPrimary) {
            return StorageCreateResult.Failed
        }

        Logger.verbose("createRemovableSaveDirectory:$storageVolume")

        // On R and later, and on Q with legacy storage, Created is returned without touching the
        // file system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Logger.verbose("Version R")
            return StorageCreateResult.Created
        }

        // On Q without legacy storage, control falls through to the same access check and file
        // creation used below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                Logger.verbose("Version Q and legacy")
                return StorageCreateResult.Created
            }
        }

        // Missing access to the volume gives PermissionError before any file work is attempted.
        if (! StorageAccess.hasVolumeAccess(context, storageVolume)) {
            return StorageCreateResult.PermissionError
        }

        VolumeFileAccess
            .getFile(context, storageVolume, relativePath)
            ?.let {
                return StorageCreateResult.Created
            }?: return StorageCreateResult.Failed
    }

    /**
     * This is appDirectoryName directly under the external storage root, not relativePath.
     */
    fun getInternalDirectory(): String {
        // For example, with a storage root of /storage/emulated/0 this gives
        // /storage/emulated/0/myVoiceMemo.
        return Environment.getExternalStorageDirectory().absolutePath + "/" + appDirectoryName
    }

    private class InternalFileFilter : FileFilter {

        override fun accept(file: File): Boolean {
            return WavFormat.isWav(file)
        }
    }

    /**
     * 内部ストレージのwavファイルを取得
     */
    fun listInternalFiles() : List<File> {
        val outputList = ArrayList<File>()

        // listFiles returns null for a missing or unreadable directory; in that case the result is
        // an empty list, never null.
        val internalList = File(getInternalDirectory()).listFiles(InternalFileFilter())

        if (internalList != null) {
            outputList.addAll(internalList)
        }

        return outputList

    }

    fun getRelativePath(): String {
        return relativePath
    }

    fun getAppDirectoryName(): String {
        return appDirectoryName
    }

    fun getDirectoryForVolume(storageVolume: StorageVolumeInfo): String {
        // For example, a volume at /storage/ABCD-1234 gives /storage/ABCD-1234/Music/myVoiceMemo/
        // followed by WavFormat.label.
        return storageVolume.path + "/" + relativePath
    }

    /**
     * A single object serves as this filter, while a new InternalFileFilter is built on each
     * internal listing. Both accept exactly the files that WavFormat.isWav accepts.
     */
    private object RemovableFileFilter : FileFilter {

        override fun accept(file: File): Boolean {
            return WavFormat.isWav(file)
        }
    }

    fun listRemovableFiles() : List<File> {
        val outputList = ArrayList<File>()

        val removableList = File(getRemovableDirectory()).listFiles(RemovableFileFilter)

        // As with the internal listing, a null result from listFiles becomes an empty list.
        if (removableList != null) {
            outputList.addAll(removableList)
        }

        return outputList
    }

    /**
     * Returns an empty string when there is no secondary volume.
     */
    fun getRemovableDirectory(): String {
        val volume = StorageVolumes.getSecondaryVolume(context)

        return volume?.let {
            // The folder sits at the volume root under appDirectoryName, unlike the relativePath
            // location used by getDirectoryForVolume.
            it.path + "/" + appDirectoryName
        }?: ""
    }

    /**
     * 内部ストレージのディレクトリーが空かどうか
     */
    fun isInternalDirectoryEmpty(): Boolean {
        // Direct File access is refused on Q and later unless legacy storage is in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageLegacy()) {
                throw IllegalAccessException("")
            }
        }

        // A missing or unreadable directory gives null here and so reports false, not empty.
        val internalList = File(getInternalDirectory()).listFiles()

        // For example, an existing directory holding two files gives false, and an existing
        // directory with no entries gives true.
        return internalList?.let {
            it.size == 0
        }?: false
    }

    /**
     * 外部ストレージのディレクトリーが空かどうか
     */
    @Throws(IllegalAccessException::class)
    fun isRemovableDirectoryEmpty(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageLegacy()) {
                throw IllegalAccessException("")
            }
        }

        val removableList = File(getRemovableDirectory()).listFiles()

        // A null listing reports false here too, so a false result does not prove that the
        // removable folder exists.
        return removableList?.let {
            it.size == 0
        }?: false
    }

    /**
     * wavファイルが保存されているかどうか
     */
    @Throws(IllegalAccessException::class)
    fun hasMediaFiles(): Boolean {
        // Checks internal storage first and returns on the first wav file found, so the removable
        // directory is listed only when internal has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageLegacy()) {
                throw IllegalAccessException("")
            }
        }

        var hasMedia = false

        val internalList = File(getInternalDirectory()).listFiles()

        // The first entry that WavFormat.isWav accepts ends the scan. A null listing skips
        // straight to the removable folder.
        internalList?.let {
            for (file in it) {
                if (WavFormat.isWav(file)) {
                    hasMedia = true
                    break
                }
            }

            if (hasMedia) return hasMedia

        }

        val removableList = File(getRemovableDirectory()).listFiles()

        // This is reached only when the internal folder holds no wav file or could not be listed.
        removableList?.let {
            for (file in it) {
                if (WavFormat.isWav(file)) {
                    hasMedia = true
                    break
                }
            }

            if (hasMedia) return hasMedia

        }

        // False means neither folder yielded a wav file, whether because the folders are empty,
        // hold other files only, or could not be listed.
        return hasMedia

    }

    /**
     * File.delete removes a directory only when it is empty; otherwise it returns false.
     */
    fun deleteInternalDirectory()  : Boolean {
        try {
            val file = File(getInternalDirectory())
            return file.delete()
        } catch (e : Exception) {
            Logger.logException(e)
            return false
        }

    }

    fun deleteRemovableDirectory() : Boolean {
        try {
            val file = File(getRemovableDirectory())
            // The same rule applies as for the internal folder: only an empty directory is
            // removed, and any exception is logged and reported as false.
            return file.delete()
        } catch (e : Exception) {
            Logger.logException(e)
            return false
        }
    }

    /**
     * A substring match: any path containing relativePath anywhere counts as inside.
     */
    fun isOutsideRelativePath(relativePath: String): Boolean {
        // The parameter shadows the property, hence this.relativePath. For example, a path of
        // Music/myVoiceMemo/ followed by WavFormat.label and /sub gives false, while Download
        // gives true.
        return !relativePath.contains(this.relativePath)
    }
}
