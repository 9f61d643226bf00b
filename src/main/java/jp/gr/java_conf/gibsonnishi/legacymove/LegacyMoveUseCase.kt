/*
 * Moves audio items listed by a FileStorage query into new MediaStore rows under the repository's
 * relative path, on Android Q and later while legacy external storage is still granted. move()
 * runs the whole job inside a Single: it queries the items, hands count and total size to the
 * BaseMover progress hooks, copies each item through copyItem, and stops early with ENOSPC only
 * when a failed copy turns out to lack space. copyItem writes each copy into a pending row and
 * keeps exactly one of source and copy. Once the loop ends, empty legacy directories are removed.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.annotation.RequiresApi

import io.reactivex.Single

import java.io.IOException

import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes

@RequiresApi(Build.VERSION_CODES.Q)
class LegacyMoveUseCase(
    private val context: Context,
    private val legacyMediaRepository: FileStorage
) : BaseMover() {

    override fun move(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            Logger.debug("LegacyMoveRequiresStorageLegacyQ -> startMove")

            // Runs on every subscription, before anything is reported, so base-class state from an
            // earlier run does not leak into this one.
            reset()

            // The move runs only while legacy storage access is still in effect; otherwise the
            // Single errors before any query.
            if (!Environment.isExternalStorageLegacy()) {
                emitter.onError(IllegalStateException("isExternalStorageLegacy is false"))
                return@create
            }

            // blockingGet blocks the subscribing thread, so move must be subscribed off the main
            // thread.
            val audioFiles = legacyMediaRepository.queryAudio().blockingGet()

            // An empty list is reported as an error, not as a success with nothing done.
            if (audioFiles.isEmpty()) {
                emitter.onError(IllegalStateException("No files to move"))
                return@create
            }

            notifyCount(audioFiles.size)

            // Total size and the moved-byte counter are set up before any copy; copyItem adds to
            // the counter through addMovedBytes and reads progress through getPercent.
            computeTotalSizeEntities(audioFiles)
            resetMovedBytes()
            logTotalSize()

            var hasAnyFailure = false
            // A failed item does not stop the loop; only a failure with too little space left ends
            // the run early.
            for (item in audioFiles) {
                val copySucceeded = copyItem(item)
                Logger.debug("copy done:$copySucceeded")

                if (!copySucceeded) {
                    hasAnyFailure = true

                    val storageVolume =
                        StorageVolumes.getVolumeByUuid(context, item.volume)
                    // An unknown volume counts as having space, so the loop continues. For
                    // example, if getVolumeByUuid returns null for a 5 MB item, deviceHasSpace is
                    // true.
                    val deviceHasSpace = storageVolume?.let {
                        StorageSpaceUtils.isSpaceAvailable(context, it, item.size)
                    } ?: true

                    if (!deviceHasSpace) {
                        Logger.warn("No space left on device")
                        emitter.onError(IOException("write failed: ENOSPC (No space left on device)"))
                        return@create
                    }
                }
            }

            // Each legacy directory is deleted only once its repository check reports it empty.
            if (legacyMediaRepository.isLegacyEmpty) {
                legacyMediaRepository.deleteRemovableLegacyDirectory()
            }

            if (legacyMediaRepository.isPrimaryEmpty()) {
                legacyMediaRepository.deletePrimaryLegacyDirectory()
            }

            Logger.debug("endMove isPartiallyFailed:$hasAnyFailure")

            // Partial failure still completes the Single, but with false rather than an error.
            emitter.onSuccess(!hasAnyFailure)
        }
    }

    /**
     * Returns true only when the bytes written equal item.size and the original has been deleted;
     * every other path returns false after removing any destination row it created.
     */
    private fun copyItem(item: MediaEntity): Boolean {
        notifyName(item.name)

        var destinationUri: Uri? = null
        try {
            val displayName = item.name
            val mime = item.mimeType

            // Name and MIME type are checked before any stream is opened, since both go into the
            // new row.
            if (displayName.isEmpty()) {
                Logger.verbose("displayName is empty")
                return false
            }
            if (mime.isEmpty()) {
                Logger.verbose("mimeType is empty")
                return false
            }

            val id = item.id
            val volume = item.volume
            val audioItemUri =
                ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), id)
            val inputStream =
                context.contentResolver.openInputStream(audioItemUri) ?: return false

            inputStream.use { input ->
                Logger.debug("opened:${item.name} mime:${item.mimeType}")

                val contentValues = ContentValues().apply {
                    put(
                        MediaStore.Audio.AudioColumns.RELATIVE_PATH,
                        legacyMediaRepository.relativePath
                    )
                    put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, displayName)
                    put(MediaStore.Audio.AudioColumns.MIME_TYPE, mime)
                    put(MediaStore.Audio.AudioColumns.IS_PENDING, 1)
                }
                val collectionInternalAudio = MediaStore.Audio.Media.getContentUri(volume)
                // A pending row matching name, path, MIME type and volume is reused if one exists;
                // otherwise a new pending row is inserted.
                destinationUri = legacyMediaRepository.findPendingUri(
                    displayName,
                    legacyMediaRepository.relativePath,
                    mime,
                    volume
                ) ?: context.contentResolver.insert(collectionInternalAudio, contentValues)

                val resolvedDestinationUri = destinationUri ?: return false

                try {
                    var writeResult = true
                    var writeTotalBytes = 0L
                    // Mode "rwt" truncates, so a reused pending row starts empty. If no stream is
                    // returned, writeTotalBytes stays 0, and the row is deleted unless item.size
                    // is also 0.
                    context.contentResolver.openOutputStream(resolvedDestinationUri, "rwt")
                        ?.use { output ->
                            var percent = 0
                            val buffer = ByteArray(1024)
                            var size = input.read(buffer)

                            while (size >= 0) {
                                output.write(buffer, 0, size)
                                writeTotalBytes += size
                                size = input.read(buffer)

                                // Progress is reported only when it rises by at least one point:
                                // with percent at 3, a p of 3 is skipped and a p of 4 is sent.
                                val p = getPercent(writeTotalBytes)
                                if (p - percent >= 1) {
                                    notifyPercent(p)
                                    percent = p
                                }
                            }
                        }

                    // Bytes are counted as moved even when the size check below then rejects the
                    // copy.
                    addMovedBytes(writeTotalBytes)

                    val updateValues = ContentValues().apply {
                        put(MediaStore.Audio.AudioColumns.IS_PENDING, 0)
                    }
                    context.contentResolver.update(resolvedDestinationUri, updateValues, null, null)

                    // For example, if item.size is 2048 and 2048 bytes were written, the source is
                    // deleted; if 1024 were written, the copy is deleted and the result is false.
                    if (writeTotalBytes == item.size) {
                        // copy is complete: remove the original
                        context.contentResolver.delete(audioItemUri, null, null)
                    } else {
                        context.contentResolver.delete(resolvedDestinationUri, null, null)
                        writeResult = false
                    }

                    return writeResult
                } catch (e: Exception) {
                    Logger.logException(e)
                    val updateValues = ContentValues().apply {
                        put(MediaStore.Audio.AudioColumns.IS_PENDING, 0)
                    }
                    context.contentResolver.update(resolvedDestinationUri, updateValues, null, null)

                    context.contentResolver.delete(resolvedDestinationUri, null, null)
                    return false
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)

            destinationUri?.let { uri ->
                val updateValues = ContentValues().apply {
                    put(MediaStore.Audio.AudioColumns.IS_PENDING, 0)
                }
                context.contentResolver.update(uri, updateValues, null, null)

                context.contentResolver.delete(uri, null, null)
            }
        }

        // Reached only through the outer catch.
        return false
    }
}
