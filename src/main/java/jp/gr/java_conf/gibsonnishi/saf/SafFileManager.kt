/*
 * Maps a storage volume plus a slash-separated relative path onto Storage Access Framework
 * document URIs under a tree the app already holds a persisted grant for, then creates, finds,
 * deletes or renames documents there. Lookups go through resolveDirectory and resolveFile, and
 * creation goes through createDirectories. Both start at the granted tree's root document and walk
 * down one path segment at a time with findChild, which matches display names ignoring case. No
 * state is kept between calls, so each call queries the content resolver again. Most failures come
 * back as null, false or an unknown or failed OperationResult rather than as exceptions.
 */
package jp.gr.java_conf.gibsonnishi.saf

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.webkit.MimeTypeMap
import jp.gr.java_conf.gibsonnishi.path.DocumentUiHelper
import jp.gr.java_conf.gibsonnishi.storage.document.OperationResult
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.path.PathUtils
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log
import java.io.FileNotFoundException
import java.util.Locale

object SafFileManager {

    /**
     * Returns the URI of the directory at relativePath, creating any missing segments. An empty
     * path yields the root document of the volume's granted tree.
     */
    @TargetApi(21)
    fun createDirectory(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Uri? {
        return createDirectories(context, storageVolume, relativePath)
    }

    @TargetApi(21)
    fun createFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Uri? {
        // If a file with this name already exists (case-insensitive match), its URI is returned
        // and nothing is created.
        val uri = resolveFile(context, storageVolume, relativePath, name)
        if (uri != null) {
            return uri
        }
        var createdUri: Uri? = null
        // The parent directory is found or created first. If that yields null, createdUri stays
        // null and null is returned.
        val parentUri = createDirectory(context, storageVolume, relativePath)
        if (parentUri != null) {
            // The extension of name, lowercased, is looked up. When MimeTypeMap knows no type for
            // it, an empty string is passed as the MIME type.
            val extension = name.substringAfterLast('.', "")
            // For example, "Notes.TXT" gives extension "TXT", which is looked up as "txt" and maps
            // to "text/plain".
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension.lowercase(Locale.getDefault())
            ) ?: ""
            try {
                // createDocument can itself return null. Any exception is printed and also leads
                // to a null result.
                createdUri = DocumentsContract.createDocument(
                    context.contentResolver,
                    parentUri,
                    mimeType,
                    name
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return createdUri
    }

    /**
     * Delete a directory.
     */
    @TargetApi(19)
    fun deleteDirectory(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Boolean {
        Log.error("delete directory")
        var deleted = false
        // A path that does not resolve gives false without calling the provider. Only
        // FileNotFoundException is caught here, so other exceptions reach the caller.
        val directoryUri = resolveDirectory(context, storageVolume, relativePath)
        if (directoryUri != null) {
            try {
                deleted = DocumentsContract.deleteDocument(context.contentResolver, directoryUri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        }

        return deleted
    }

    @TargetApi(19)
    fun deleteFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Boolean {
        Log.error("delete file")
        var deleted = false
        // The file must be a direct child of the resolved directory. A missing directory or file
        // gives false.
        val fileUri = resolveFile(context, storageVolume, relativePath, name)
        if (fileUri != null) {
            try {
                deleted = DocumentsContract.deleteDocument(context.contentResolver, fileUri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        }

        return deleted
    }

    @TargetApi(19)
    fun fileExists(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Boolean {
        // True only when the directory resolves and a child's display name equals name ignoring
        // case. A failed query inside findChild also counts as absent.
        return resolveFile(context, storageVolume, relativePath, name) != null
    }

    @TargetApi(21)
    fun findDirectory(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String
    ): Uri? {
        // Only looks up and never creates. Null means the tree, or some segment along the path,
        // was not found.
        return resolveDirectory(context, storageVolume, relativePath)
    }

    @TargetApi(21)
    fun findFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String
    ): Uri? {
        return resolveFile(context, storageVolume, relativePath, name)
    }

    /**
     * Rename a file.
     */
    @SuppressLint("NewApi")
    @TargetApi(19)
    fun renameFile(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        name: String,
        newName: String
    ): OperationResult {
        // A file that cannot be resolved gives an unknown result, not a failed one.
        val fileUri = resolveFile(context, storageVolume, relativePath, name)
        if (fileUri != null) {
            // newName is given without an extension. The extension of name, if any, is appended
            // after a dot.
            val newNameWithExtension = name.substringAfterLast('.', "").let { if (it.isEmpty()) newName else "$newName.$it" }
            // For example, name "report.pdf" with newName "final" gives "final.pdf". Name
            // "a.tar.gz" with newName "b" gives "b.gz", since only the text after the last dot is
            // kept.
            try {
                // The clash check ignores case, so renaming "a.txt" to "A" fails because "A.txt"
                // matches the file itself.
                if (fileExists(context, storageVolume, relativePath, newNameWithExtension)) {
                    return OperationResult.createFailed()
                }
                // A null URI from the provider is reported as unknown, not as success.
                val renameUri = DocumentsContract.renameDocument(
                    context.contentResolver,
                    fileUri,
                    newNameWithExtension
                ) ?: return OperationResult.createUnknown()
                return OperationResult.createSuccess(renameUri)

            } catch (e: FileNotFoundException) {
                // After a FileNotFoundException the rename may still have happened, so the new
                // name is looked up. If a document with that name is found, the result is success
                // with its URI.
                Log.logException(e)
                try {
                    val uri = resolveFile(context, storageVolume, relativePath, newNameWithExtension)
                    if (uri != null) {
                        Log.error("renamed q:$uri")
                        return OperationResult.createSuccess(uri)
                    } else {
                        return OperationResult.createUnknown()
                    }
                } catch (e1: Exception) {
                    Log.logException(e1)
                    return OperationResult.createUnknown()
                }

            }

        } else {
            return OperationResult.createUnknown()
        }
    }

    @TargetApi(21)
    private fun createDirectories(
        context: Context,
        volume: StorageVolumeInfo,
        targetRelativePath: String
    ): Uri? {
        try {
            Log.error("----")
            Log.error("----")
            Log.error("----")
            // The non-empty and empty branches differ only in the path passed to
            // findPersistedTreeUri; the empty branch passes null.
            if (targetRelativePath.isNotEmpty()) {
                // A volume without a uuid is looked up under the tree id "primary".
                val treeUri = DocumentUiHelper.findPersistedTreeUri(
                    context,
                    volume.uuid ?: "primary",
                    targetRelativePath
                )

                val directory: Uri? = treeUri?.let { toDocumentUri(it) }
                if (directory != null) {
                    Log.error("treeUri:$directory")
                    val uriRootPath = PathUtils.getDocumentPath(directory)
                    val prepareTreeUriPath = directory.path

                    Log.error("prepareTreeUriPath:" + prepareTreeUriPath)
                    Log.error("uriRootPath=$uriRootPath, relativePath=$targetRelativePath")

                    // A case-insensitive match means the granted tree root is itself the requested
                    // directory, so nothing is created.
                    if (uriRootPath.lowercase(Locale.getDefault()) == targetRelativePath.lowercase(Locale.getDefault())) {
                        Log.error("this is root uri")
                        Log.error("match:$uriRootPath=$targetRelativePath")
                        return directory
                    } else {
                        val removedRoot = PathUtils.stripPrefixDir(targetRelativePath, uriRootPath)
                        // The remaining path is split on "/", dropping trailing empty pieces. For
                        // example, "/a/b/" becomes ["", "a", "b"].
                        val segments =
                            removedRoot.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        val creationPaths = ArrayList<String>()

                        // Only leading empty segments are skipped here, so ["", "a", "b"] becomes
                        // ["a", "b"]. Empty segments further in are skipped inside the creation
                        // loop.
                        var isStarted = false
                        for (s in segments) {
                            if (isStarted) {
                                creationPaths.add(s)
                            } else {
                                if (s.isNotEmpty()) {
                                    creationPaths.add(s)
                                    isStarted = true
                                }
                            }
                        }

                        Log.error("creationPaths:$creationPaths")
                        // count is used only in log output.
                        var count = 1
                        var stepDirectory: Uri? = directory
                        for (path in creationPaths) {
                            Log.error("count:" + count + " path=" + path)

                            if (path.isEmpty()) {
                                continue
                            }

                            // If createDocument returned null for an earlier segment, the
                            // remaining segments are skipped and null is returned after the loop.
                            if (stepDirectory != null) {
                                try {
                                    // An existing child matched ignoring case is reused, so a
                                    // requested "music" is satisfied by an existing "Music".
                                    val next = findChild(context, path, stepDirectory)
                                    if (next != null) {
                                        // a sub directory with the same name exists.
                                        stepDirectory = next
                                        continue
                                    } else {
                                        // create a sub directory.
                                        stepDirectory = DocumentsContract.createDocument(
                                            context.contentResolver,
                                            stepDirectory, DocumentsContract.Document.MIME_TYPE_DIR, path
                                        )
                                    }
                                } catch (e: FileNotFoundException) {
                                    // Creation stops at the first FileNotFoundException.
                                    // Directories already created for earlier segments are left in
                                    // place.
                                    e.printStackTrace()
                                    stepDirectory = null
                                    return stepDirectory
                                }

                            }
                            count++
                        }

                        // The creation process was finished.
                        Log.error("found uri:$stepDirectory")
                        return stepDirectory
                    }

                } else {
                    Log.error("treeUri:null")
                    return null
                }

            } else {

                val treeUri = DocumentUiHelper.findPersistedTreeUri(
                    context,
                    volume.uuid ?: "primary",
                    null
                )
                if (treeUri != null) {
                    Log.error("root uri:$treeUri")

                    return toDocumentUri(treeUri)
                } else {
                    return null
                }
            }
        } catch (e: Exception) {
            // Any other exception during lookup or creation also yields null.
            e.printStackTrace()

            return null
        }

    }

    // Looks up a direct child of the given document by display name, ignoring case.
    @TargetApi(21)
    private fun findChild(
        context: Context,
        displayName: String,
        parentUri: Uri
    ): Uri? {
        // The children URI is built within the same tree as parentUri, from the parent's document
        // id.
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            parentUri, DocumentsContract.getDocumentId(
                parentUri
            )
        )

        val contentResolver = context.contentResolver
        var childUri: Uri? = null

        try {
            // A null cursor counts as "not found".
            val cursor = contentResolver.query(
                childrenUri,
                arrayOf(
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME
                ),
                null, // selection
                null, // selectionArgs
                null // sort order
            ) ?: return null
            var isFound = false
            cursor.use {
                while (cursor.moveToNext()) {
                    val docId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
                    // childUri is overwritten for every row scanned, so the reset below is needed;
                    // without it, a miss would return the last row's URI.
                    childUri = DocumentsContract.buildDocumentUriUsingTree(parentUri, docId)

                    val childName = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME))
                    // The first row whose name matches ignoring case wins, and any later
                    // duplicates are ignored.
                    if (childName.lowercase(Locale.getDefault()) == displayName.lowercase(Locale.getDefault())) {
                        isFound = true
                        break // exit the while
                    }
                }

                if (isFound) {
                    Log.error("find [displayName:$displayName]")
                } else {
                    childUri = null
                }
            }
            return childUri

        } catch (e: Exception) {
            Log.logException(e)
            return null
        }

    }

    @TargetApi(21)
    private fun resolveDirectory(
        context: Context,
        volume: StorageVolumeInfo,
        directory: String
    ): Uri? {

        // The tree id is the uuid, or "primary" for a volume without one.
        (volume.uuid ?: "primary").let {
            // The tree is looked up using the tree id and the requested directory. No grant means
            // null.
            val treeUri = DocumentUiHelper.findPersistedTreeUri(
                context,
                it,
                directory
            )
            if (treeUri != null) {
                val dir = toDocumentUri(treeUri);
                if (dir != null) {
                    // An empty directory means the tree root itself.
                    if (directory.isEmpty()) {
                        return dir
                    }

                    // If the root's document id starts with "<tree id>:<directory>" (ignoring
                    // case), the root itself is the directory.
                    val documentIdPrefix = "$it:$directory"
                    // For example, with tree id "primary" and directory "DCIM/Camera", a root
                    // document id of "primary:dcim/camera" matches and the root is returned.
                    val rootDocumentId = DocumentsContract.getDocumentId(dir).lowercase(Locale.getDefault())
                    if (rootDocumentId.startsWith(documentIdPrefix.lowercase(Locale.getDefault()))) {
                        return dir
                    }

                    var directoryList = mutableListOf<String>()
                    val firstDirectory = PathUtils.getFirstSegment(directory)
                    // If the tree root's path starts with the path's first segment, the root is
                    // taken to cover that segment, so the segment is removed before walking down.
                    if (PathUtils.getDocumentPath(dir).lowercase(Locale.getDefault()).startsWith(firstDirectory.lowercase(Locale.getDefault()))) {
                        // user choose "/ebook" and directory=/ebook/culture/para

                        Log.error("the beginning of the relativePath matches the permission")

                        // Segments are lowercased here. This does not change matching, because
                        // findChild already ignores case.
                        directoryList = directory.lowercase(Locale.getDefault()).split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }.toMutableList()
                        // remove drops only the first occurrence, so later segments with the same
                        // name are still walked.
                        directoryList.remove(firstDirectory.lowercase(Locale.getDefault()))

                    } else {
                        // maybe "/" root permissions

                        Log.error("maybe root permissions")
                        // Otherwise every segment is walked from the tree root, keeping the
                        // original case.
                        directoryList = directory.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toMutableList()
                    }

                    var directoryUri: Uri? = dir
                    for (directoryName in directoryList) {

                        if (directoryName.isEmpty()) {
                            continue
                        }

                        // directoryUri is non-null at this point, because a null result returns on
                        // the next line before the loop continues.
                        directoryUri = findChild(context, directoryName, directoryUri!!)
                        if (directoryUri == null) {
                            return null
                        }
                    }

                    return directoryUri

                } else {
                    return null
                }
            } else {
                return null
            }
        }
        return null
    }

    @TargetApi(21)
    private fun resolveFile(
        context: Context,
        volume: StorageVolumeInfo,
        directory: String,
        fileName: String
    ): Uri? {
        // The file is looked up only as a direct child of the resolved directory; deeper paths
        // belong in directory.
        val directoryUri = resolveDirectory(context, volume, directory)
        if (directoryUri != null) {
            Log.error("directoryUri:$directoryUri")
            return findChild(context, fileName, directoryUri)
        }

        return null
    }

    @TargetApi(21)
    private fun toDocumentUri(uri: Uri): Uri? {
        // Converts a tree URI into the URI of that tree's root document. findChild and the
        // DocumentsContract calls here take document URIs.
        return DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
    }
}
