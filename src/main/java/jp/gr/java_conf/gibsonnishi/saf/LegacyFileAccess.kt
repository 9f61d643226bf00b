/*
 * Creates, looks up, deletes and renames files and directories named by a volume, a relative path
 * and a name, and returns Uris, booleans or rename results. Every operation first rejects volumes
 * that are not primary. Below Android Q, or on Q and later with legacy external storage, it works
 * on java.io.File paths under the volume's filePath and wraps hits with DocumentFile.fromFile.
 * Otherwise it passes the same arguments to SafFileManager. No state is kept between calls, and
 * paths are rebuilt on each call.
 */
package jp.gr.java_conf.gibsonnishi.saf

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import java.io.File
import jp.gr.java_conf.gibsonnishi.storage.document.OperationResult
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log

/**
 * Accesses files through java.io.File while legacy external storage is available,
 * and falls back to [SafFileManager] on Android Q and later otherwise.
 */
object LegacyFileAccess {
    /**
     * Returns the directory for relativePath, creating it and any missing parents, or null on a
     * non-primary volume, on Q and later without legacy storage, or when creation fails. Callers
     * reach it only on the File-based branches, so its null on Q and later is never used in place
     * of SafFileManager.
     */
    private fun ensureDirectory(storageVolume: StorageVolumeInfo, relativePath: String): File? {
        if (!storageVolume.isPrimary) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Without legacy storage the File path is not used on Q and later, so this gives null
            // instead of trying the path.
            if (!Environment.isExternalStorageLegacy()) {
                return null
            }
            val directory = resolveDirectory(storageVolume, relativePath)
            // mkdirs returns false for a path that already exists, so without this check an
            // existing directory would be reported as a failure.
            if (directory.exists()) {
                return directory
            }
            // mkdirs can throw, for example a SecurityException. That is logged and turned into
            // null, so callers only ever see a File or null.
            try {
                if (directory.mkdirs()) {
                    directory
                } else {
                    null
                }
            } catch (exception: Exception) {
                Log.logException(exception)
                null
            }
        } else {
            // Below Q legacy access is the only mode, so the same steps run without the legacy
            // check.
            val directory = resolveDirectory(storageVolume, relativePath)
            if (directory.exists()) {
                return directory
            }
            try {
                if (directory.mkdirs()) {
                    directory
                } else {
                    null
                }
            } catch (exception: Exception) {
                Log.logException(exception)
                null
            }
        }
    }

    private fun resolveDirectory(storageVolume: StorageVolumeInfo, relativePath: String): File {
        return File(storageVolume.filePath, relativePath)
    }

    /**
     * The "/" is added only when relativePath is non-empty. With filePath "/root", relativePath
     * "Music" and name "a.mp3" this gives "/root/Music/a.mp3", and with an empty relativePath it
     * gives "/root/a.mp3".
     */
    private fun resolveFile(storageVolume: StorageVolumeInfo, relativePath: String, name: String): File {
        val parentPath = if (relativePath.isNotEmpty()) {
            "${storageVolume.filePath}/$relativePath"
        } else {
            storageVolume.filePath
        }
        return File(parentPath, name)
    }

    /**
     * Looks up an existing directory without creating anything, and gives null when it is missing
     * or the volume is not primary.
     */
    private fun queryDirectoryUri(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Uri? {
        if (!storageVolume.isPrimary) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                val directory = resolveDirectory(storageVolume, relativePath)
                if (directory.exists()) {
                    // Yields a file-scheme Uri, unlike the content Uris SafFileManager returns
                    // without legacy storage.
                    DocumentFile.fromFile(directory).uri
                } else {
                    null
                }
            } else {
                // Without legacy storage the lookup goes through SafFileManager and can return a
                // content Uri.
                SafFileManager.findDirectory(context, storageVolume, relativePath)
            }
        } else {
            val directory = resolveDirectory(storageVolume, relativePath)
            return if (directory.exists()) {
                DocumentFile.fromFile(directory).uri
            } else {
                null
            }
        }
    }

    /**
     * Same lookup as queryDirectoryUri, but for the file called name inside relativePath.
     */
    private fun queryFileUri(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Uri? {
        if (!storageVolume.isPrimary) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                val file = resolveFile(storageVolume, relativePath, name)
                if (file.exists()) {
                    DocumentFile.fromFile(file).uri
                } else {
                    null
                }
            } else {
                SafFileManager.findFile(context, storageVolume, relativePath, name)
            }
        } else {
            val file = resolveFile(storageVolume, relativePath, name)
            return if (file.exists()) {
                DocumentFile.fromFile(file).uri
            } else {
                null
            }
        }
    }

    /**
     * Gives the Uri of the directory whether it already existed or was just created, and null when
     * ensureDirectory fails.
     */
    fun createDirectoryUri(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Uri? {
        if (!storageVolume.isPrimary) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                ensureDirectory(storageVolume, relativePath)?.let { directory ->
                    DocumentFile.fromFile(directory).uri
                }
            } else {
                SafFileManager.createDirectory(context, storageVolume, relativePath)
            }
        } else {
            ensureDirectory(storageVolume, relativePath)?.let { directory ->
                DocumentFile.fromFile(directory).uri
            }
        }
    }

    /**
     * Creates the parent directories first, then the file. An existing file is returned as is
     * rather than treated as a duplicate error.
     */
    fun createFileUri(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Uri? {
        if (!storageVolume.isPrimary) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                val directory = ensureDirectory(storageVolume, relativePath)
                // A null or missing parent directory ends the call with null before any file work.
                if (directory?.exists() == true) {
                    val file = resolveFile(storageVolume, relativePath, name)
                    try {
                        if (file.exists()) {
                            DocumentFile.fromFile(file).uri
                        } else if (file.createNewFile()) {
                            DocumentFile.fromFile(file).uri
                        } else {
                            null
                        }
                    } catch (exception: Exception) {
                        Log.logException(exception)
                        null
                    }
                } else {
                    null
                }
            } else {
                SafFileManager.createFile(context, storageVolume, relativePath, name)
            }
        } else {
            // Below Q the same create steps run without the legacy check.
            val directory = ensureDirectory(storageVolume, relativePath)
            if (directory?.exists() == true) {
                val file = resolveFile(storageVolume, relativePath, name)
                try {
                    if (file.exists()) {
                        DocumentFile.fromFile(file).uri
                    } else if (file.createNewFile()) {
                        DocumentFile.fromFile(file).uri
                    } else {
                        null
                    }
                } catch (exception: Exception) {
                    Log.logException(exception)
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * Returns false for a missing directory. File.delete only removes an empty directory, so a
     * non-empty one also gives false.
     */
    fun deleteDirectory(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Boolean {
        if (!storageVolume.isPrimary) {
            return false
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                val directory = resolveDirectory(storageVolume, relativePath)
                if (directory.exists()) {
                    // The boolean from File.delete is returned directly, with no retry or
                    // recursive removal.
                    directory.delete()
                } else {
                    false
                }
            } else {
                SafFileManager.deleteDirectory(context, storageVolume, relativePath)
            }
        } else {
            val directory = resolveDirectory(storageVolume, relativePath)
            if (directory.exists()) {
                directory.delete()
            } else {
                false
            }
        }
    }

    /**
     * Returns false when the file is missing or the volume is not primary, and otherwise the
     * result of File.delete or SafFileManager.deleteFile.
     */
    fun deleteFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Boolean {
        if (!storageVolume.isPrimary) {
            return false
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                val file = resolveFile(storageVolume, relativePath, name)
                if (file.exists()) {
                    file.delete()
                } else {
                    false
                }
            } else {
                SafFileManager.deleteFile(context, storageVolume, relativePath, name)
            }
        } else {
            val file = resolveFile(storageVolume, relativePath, name)
            if (file.exists()) {
                file.delete()
            } else {
                false
            }
        }
    }

    /**
     * Public lookup that forwards to queryDirectoryUri, so it never creates the directory.
     */
    fun getDirectoryUri(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Uri? {
        return queryDirectoryUri(context, storageVolume, relativePath)
    }

    /**
     * Public lookup that forwards to queryFileUri, so it never creates the file.
     */
    fun getFileUri(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Uri? {
        return queryFileUri(context, storageVolume, relativePath, name)
    }

    // The new name keeps the extension of the original file.
    fun renameFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String,
        newName: String
    ): OperationResult {
        // A non-primary volume yields the unknown result rather than failed.
        return if (!storageVolume.isPrimary) {
            OperationResult.RenameResultFactory.createUnknown()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                val original = resolveFile(storageVolume, relativePath, name)
                // The target keeps the original's extension, so renaming "a.txt" with newName "b"
                // gives "b.txt" in the same directory, and "a" gives "b".
                val target = resolveFile(storageVolume, relativePath, if (original.extension.isEmpty()) newName else "$newName." + original.extension)
                // An existing target yields failed, which keeps a name clash apart from other
                // rename failures, reported as unknown.
                if (target.exists()) {
                    OperationResult.RenameResultFactory.createFailed()
                } else if (original.renameTo(target)) {
                    OperationResult.RenameResultFactory.createSuccess(
                        DocumentFile.fromFile(target).uri
                    )
                } else {
                    OperationResult.RenameResultFactory.createUnknown()
                }
            } else {
                // SafFileManager receives newName as given, without the extension added on the
                // File branch.
                SafFileManager.renameFile(context, storageVolume, relativePath, name, newName)
            }
        } else {
            // Below Q the same target rule and result mapping apply, written as a when expression.
            val original = resolveFile(storageVolume, relativePath, name)
            val target = resolveFile(storageVolume, relativePath, if (original.extension.isEmpty()) newName else "$newName." + original.extension)
            when {
                target.exists() -> OperationResult.RenameResultFactory.createFailed()
                original.renameTo(target) -> OperationResult.RenameResultFactory.createSuccess(
                    DocumentFile.fromFile(target).uri
                )
                else -> OperationResult.RenameResultFactory.createUnknown()
            }
        }
    }
}
