/*
 * Moves audio files into the MediaStore location given by mediaRepository.relativePath on API 29,
 * one MediaStore row at a time. move lists the rows with queryAudio and primes the progress
 * counters inherited from BaseMover. It then calls copyMedia for each row. copyMedia streams the
 * bytes into a new or reused pending row on the same volume, and deletes the source row only when
 * the byte count matches. A failed copy on a volume without room for the file stops the run with
 * an ENOSPC error; any other failure only makes the run end with false.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore.Audio
import androidx.annotation.RequiresApi
import io.reactivex.Single
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import java.io.IOException

/**
 * Variant for API 29, selected by the caller. It moves every audio row returned by queryAudio into
 * relativePath.
 */
@RequiresApi(Build.VERSION_CODES.Q)
class LegacyMoveQ(
    private val context: Context,
    private val mediaRepository: FileStorage,
) : BaseMover() {

    /**
     * Copies one row and reports whether it counts as moved. Every failure path that has already
     * set targetUri clears IS_PENDING and deletes that row, so no half-written copy is left
     * behind. The return statements inside the use lambdas return from copyMedia itself, because
     * use is inline.
     */
    private fun copyMedia(c: MediaEntity): Boolean {
        notifyName(c.name)
        var targetUri: Uri? = null
        return try {
            val size = c.size
            val displayName = c.name
            val mimeType = c.mimeType
            // Both checks run before any row is created, so returning false here needs no cleanup.
            if (displayName.isEmpty()) {
                Logger.info("displayName is empty")
                return false
            }
            if (mimeType.isEmpty()) {
                Logger.info("mimeType is empty")
                return false
            }
            // The destination is inserted into the collection of the source's own volume, so the
            // copy stays on that volume.
            val contentUri = Audio.Media.getContentUri(c.volume)
            val uri = ContentUris.withAppendedId(contentUri, c.id)
            // If the resolver yields no input stream, the block is skipped and the method falls
            // through to return false without touching MediaStore.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                Logger.verbose("opened:${c.name} mime:${c.mimeType}")
                // These values are only used when findPendingUri returns null. IS_PENDING 1 keeps the
                // fallback row pending until the write finishes.
                val values = ContentValues().apply {
                    put(Audio.Media.RELATIVE_PATH, mediaRepository.relativePath)
                    put(Audio.Media.DISPLAY_NAME, displayName)
                    put(Audio.Media.MIME_TYPE, mimeType)
                    put(Audio.Media.IS_PENDING, 1)
                }
                // A pending row that already matches name, path, type and volume is reused, so a
                // leftover row is overwritten instead of duplicated.
                targetUri = mediaRepository.findPendingUri(
                    displayName,
                    mediaRepository.relativePath,
                    mimeType,
                    c.volume,
                ) ?: context.contentResolver.insert(contentUri, values)
                // When both the lookup and the insert yield null there is no destination, and the
                // method returns false below.
                targetUri?.let {
                    var writtenSize: Long = 0
                    try {
                        // Mode rwt truncates the target, which matters when a reused pending row
                        // already holds bytes. If no output stream is returned, nothing is written
                        // and writtenSize stays 0 for the size comparison.
                        context.contentResolver.openOutputStream(it, "rwt")
                            ?.use { outputStream ->
                                val buffer = ByteArray(1024)
                                var len = inputStream.read(buffer)
                                var previous = 0
                                while (len >= 0) {
                                    outputStream.write(buffer, 0, len)
                                    writtenSize += len
                                    len = inputStream.read(buffer)
                                    // The percent is recomputed after each chunk and is notified
                                    // only once it has risen by at least one point since the last
                                    // notified value.
                                    val percent = getPercent(writtenSize)
                                    if ((percent - previous) >= 1) {
                                        notifyPercent(percent)
                                        previous = percent
                                    }
                                }
                            }
                        // Bytes are added to the running total even when the copy is discarded
                        // below for a size mismatch.
                        addMovedBytes(writtenSize)
                        val cv = ContentValues().apply {
                            put(Audio.Media.IS_PENDING, 0)
                        }
                        context.contentResolver.update(it, cv, null, null)
                        // The source is deleted only after the copy matches the entity's size. For
                        // example, a 5000-byte file reads as four 1024-byte chunks plus 904 bytes,
                        // so writtenSize reaches 5000 and the source goes. If the stream had ended
                        // at 4096, the copy would be deleted instead and the source kept.
                        if (writtenSize == size) {
                            context.contentResolver.delete(uri, null, null)
                            return true
                        } else {
                            context.contentResolver.delete(it, null, null)
                            return false
                        }
                    } catch (e: Exception) {
                        Logger.logException(e)
                        // Any exception from opening, writing, unpending or deleting lands here
                        // with targetUri already set.
                        when (e) {
                            is RecoverableSecurityException -> {
                                Logger.info("RecoverableSecurityException")
                                // The exception is handed to the listener together with the
                                // entity, and the method reports success; the target row is not
                                // deleted in this branch.
                                notifyRecoverableDelete(c, e)
                                return true
                            }
                            else -> {
                                val cv = ContentValues().apply {
                                    put(Audio.Media.IS_PENDING, 0)
                                }
                                context.contentResolver.update(it, cv, null, null)
                                context.contentResolver.delete(it, null, null)
                                return false
                            }
                        }
                    }
                }
                return false
            }
            return false
        } catch (e: Exception) {
            // Catches exceptions from findPendingUri, insert or openInputStream, and failures in
            // the inner catch's own cleanup. A row is removed only if targetUri was set.
            Logger.logException(e)
            targetUri?.let {
                val values = ContentValues().apply {
                    put(Audio.Media.IS_PENDING, 0)
                }
                context.contentResolver.update(it, values, null, null)
                context.contentResolver.delete(it, null, null)
            }
            return false
        }
    }

    /**
     * Runs the whole move synchronously inside the subscription, so the subscribing thread blocks
     * on queryAudio and on each copy. An exception thrown in the lambda, such as one from
     * blockingGet, reaches the subscriber as an error through Single.create.
     */
    override fun move(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            Logger.debug("LegacyMoveRequiresQ -> startMove")
            reset()
            val list = mediaRepository.queryAudio().blockingGet()
            if (list.isEmpty()) {
                emitter.onError(IllegalStateException("No files to move"))
                return@create
            }
            // The count, the total size and a zeroed moved-byte counter are set before the first
            // copyMedia call adds to that counter.
            notifyCount(list.size)
            computeTotalSizeEntities(list)
            resetMovedBytes()
            logTotalSize()

            var isPartiallyFailed = false
            // Files are copied in list order. A failure marks the run as partial but does not stop
            // the loop unless the space check below fails.
            list.forEach {
                val isSuccess = copyMedia(it)
                Logger.verbose("copy done:$isSuccess")
                if (!isSuccess) {
                    isPartiallyFailed = true
                    // If no StorageVolume matches the entity's volume, the space check is skipped
                    // and the loop continues.
                    val storageVolume = StorageVolumes.getVolumeByUuid(context, it.volume)
                    storageVolume?.let { vol ->
                        val isSpaceAvailable =
                            StorageSpaceUtils.isSpaceAvailable(context, vol, it.size)
                        // When a failed file's volume lacks the space, the move ends with the
                        // ENOSPC IOException and later files are not tried.
                        if (!isSpaceAvailable) {
                            Logger.warn("No space left on device")
                            emitter.onError(IOException("write failed: ENOSPC (No space left on device)"))
                            return@create
                        }
                    }
                }
            }
            // Directory cleanup runs only when the loop completes, not after the ENOSPC or
            // empty-list errors.
            if (mediaRepository.isLegacyEmpty) {
                mediaRepository.deleteRemovableLegacyDirectory()
            }
            if (mediaRepository.isPrimaryEmpty()) {
                mediaRepository.deletePrimaryLegacyDirectory()
            }

            Logger.debug("endMove isPartiallyFailed:$isPartiallyFailed")
            // The result is false if any copy returned false; a copy ending in
            // RecoverableSecurityException counts as a success.
            if (isPartiallyFailed) {
                emitter.onSuccess(false)
            } else {
                emitter.onSuccess(true)
            }
        }
    }
}
