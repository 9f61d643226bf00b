/*
 * Sends each volume operation to one of two file back ends and wraps the resulting URI in a
 * DocumentItem, together with the volume, relative path and name. Removable volumes on Lollipop
 * and later go through SafFileManager, and all other cases go through LegacyFileAccess. getFile
 * and getChildFile decide instead by whether the volume is primary, so a volume that is neither
 * primary nor removable goes to SafFileManager there but to LegacyFileAccess in the other methods.
 * fromFile maps a plain File to its volume and relative path, then calls createDirectory or
 * createFile.
 */
package jp.gr.java_conf.gibsonnishi.path

import android.content.Context
import android.os.Build

import java.io.File

import jp.gr.java_conf.gibsonnishi.saf.LegacyFileAccess
import jp.gr.java_conf.gibsonnishi.saf.SafFileManager
import jp.gr.java_conf.gibsonnishi.storage.document.DocumentItem
import jp.gr.java_conf.gibsonnishi.storage.document.RenameResult
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

/**
 * ボリューム形式相互のファイルアクセスを提供します
 *
 * @see StorageVolumeInfo
 * @see DocumentItem
 */
object VolumeFileAccess {
    /**
     * 指定ボリュームの相対パスのディレクトリを取得します
     *
     */
    fun getFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): DocumentItem? {
        // A null URI from either back end gives null instead of an item.
        return if (storageVolume.isPrimary) {
            LegacyFileAccess.createDirectoryUri(context, storageVolume, relativePath)?.let {
                DocumentItem(it, storageVolume, relativePath)
            }
        } else {
            SafFileManager.createDirectory(context, storageVolume, relativePath)?.let{
                DocumentItem(it, storageVolume, relativePath)
            }
        }
    }

    /**
     * 指定ボリュームの相対パスのディレクトリの対象ファイルを取得します
     *
     */
    fun getChildFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): DocumentItem? {
        // Uses the same primary/non-primary split as getFile, with the file name also stored in
        // the item.
        return if (storageVolume.isPrimary) {
            LegacyFileAccess.createFileUri(context, storageVolume, relativePath, name)?.let {
                DocumentItem(it, storageVolume, relativePath, name)
            }
        } else {
            SafFileManager.createFile(context, storageVolume, relativePath, name)?.let {
                DocumentItem(it, storageVolume, relativePath, name)
            }
        }
    }

    /**
     * 指定のボリューム相対パスのフォルダを削除します
     *
     * @return 削除できた場合true
     */
    fun deleteDirectory(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Boolean {
        // Removable volumes on Lollipop and later use SafFileManager. Everything else, including
        // removable volumes before Lollipop, uses LegacyFileAccess.
        return if (storageVolume.isRemovable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SafFileManager.deleteDirectory(context, storageVolume, relativePath)
        } else {
            LegacyFileAccess.deleteDirectory(context, storageVolume, relativePath)
        }
    }

    /**
     * 指定のボリューム相対パスのファイルを削除します
     *
     * @return 削除できた場合true
     */
    fun deleteFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Boolean {
        return if (storageVolume.isRemovable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SafFileManager.deleteFile(context, storageVolume, relativePath, name)
        } else {
            LegacyFileAccess.deleteFile(context, storageVolume, relativePath, name)
        }
    }

    /**
     * 端末フォルダからドキュメントモデルを作成します
     *
     */
    fun fromFile(context: Context, file: File): DocumentItem? {
        // A file on no known volume gives null.
        val volume = StorageVolumes.getVolumeForFile(context, file) ?: return null

        return if (file.isDirectory) {
            // The relative path is the absolute path with the volume's filePath prefix removed.
            // For example, "/storage/1234-5678/Music" on a volume at "/storage/1234-5678" gives
            // "/Music", keeping the leading slash. If the prefix does not match, the whole
            // absolute path is kept.
            val relativePath = file.absolutePath.removePrefix(volume.filePath)
            createDirectory(context, volume, relativePath)
        } else {
            // A path that does not exist also takes this branch, because isDirectory is false for
            // it. The parent folder supplies the relative path, and a file without a parent gives
            // null.
            val parentPath = file.parent ?: return null
            val relativePath = parentPath.removePrefix(volume.filePath)
            createFile(context, volume, relativePath, file.name)
        }
    }

    /**
     * 分離ストレージ配下のファイルを表すモデルを作成します
     *
     */
    fun createFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): DocumentItem? {
        // Returns null when the chosen back end gives no URI for the name in that folder.
        return if (storageVolume.isRemovable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SafFileManager.findFile(context, storageVolume, relativePath, name)?.let {
                DocumentItem(it, storageVolume, relativePath, name)
            }
        } else {
            LegacyFileAccess.getFileUri(context, storageVolume, relativePath, name)?.let {
                DocumentItem(it, storageVolume, relativePath, name)
            }
        }
    }

    /**
     * 分離ストレージ配下のフォルダを表すモデルを作成します
     *
     */
    fun createDirectory(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): DocumentItem? {
        return if (storageVolume.isRemovable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SafFileManager.findDirectory(context, storageVolume, relativePath)?.let {
                DocumentItem(it, storageVolume, relativePath)
            }
        } else {
            LegacyFileAccess.getDirectoryUri(context, storageVolume, relativePath)?.let {
                DocumentItem(it, storageVolume, relativePath)
            }
        }
    }

    /**
     * 指定パスがプライマリボリュームの範囲内かチェックします
     *
     */
    fun isPrimaryVolumePath(context: Context, directoryPath: String): Boolean {
        // The test is a plain string prefix against the primary volume path, with no path
        // normalization.
        return directoryPath.startsWith(StorageVolumes.getPrimaryVolume(context).path)
    }

    /**
     * 指定パスが分離ストレージ配下かチェックします
     *
     */
    fun isRemovablePath(context: Context, directoryPath: String): Boolean {
        return StorageVolumes.isRemovableLegacyPath(context, directoryPath)
    }

    /**
     * 指定のボリューム相対パスのファイル名を変更します
     *
     */
    fun renameFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String,
        newName: String
    ): RenameResult {
        return if (storageVolume.isRemovable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val r = SafFileManager.renameFile(context, storageVolume, relativePath, name, newName)

            // A result of 0 with a URI counts as success; any other outcome is returned as is,
            // with a null item.
            if (r.result == 0 && r.uri != null) {
                // newName is taken without an extension, and the old extension is kept: "a.jpg"
                // renamed to "b" becomes "b.jpg", and "a" becomes "b".
                val ext = File(name).extension
                val item =
                    DocumentItem(r.uri, storageVolume, relativePath, if (ext.isEmpty()) newName else "$newName.$ext")
                RenameResult(item, r)
            } else {
                RenameResult(null, r)
            }

        } else {
            val r = LegacyFileAccess.renameFile(context, storageVolume, relativePath, name, newName)

            if (r.result == 0 && r.uri != null) {
                // The legacy branch builds the item the same way, so both back ends report the
                // same name after a rename.
                val ext = File(name).extension
                val item =
                    DocumentItem(r.uri, storageVolume, relativePath, if (ext.isEmpty()) newName else "$newName.$ext")
                RenameResult(item, r)
            } else {
                RenameResult(null, r)
            }
        }
    }
}
