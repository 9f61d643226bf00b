/*
 * Moves audio files into the MediaStore location given by mediaRepository.relativePath on API 30
 * and later, using the same per-row copy as the API 29 variant. move first requires that
 * volumeName or getSecondaryVolumeName is non-empty. It then lists the rows with queryAudio,
 * primes the inherited progress counters and runs copyMedia on each row. copyMedia writes into a
 * reused or new pending row on the source's volume, unpends it, and deletes the source only when
 * the written byte count equals the entity size. The run errors out on an empty list or on a
 * failed copy whose volume lacks room; otherwise it emits false if any copy failed.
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
 * Uses the progress and notification members of BaseMover. move emits true when all copies
 * succeed, false when any copy fails, or an error.
 */
@RequiresApi(Build.VERSION_CODES.R)
class LegacyMoveR(
    private val context: Context,
    private val mediaRepository: FileStorage,
) : BaseMover() {

    /**
     * Returns true when the row was copied and its source deleted, or when a
     * RecoverableSecurityException was passed on. Each failure after targetUri is set unpends and
     * deletes that target row. Returns inside the inline use blocks exit copyMedia directly.
     */
    private fun copyMedia(c: MediaEntity): Boolean {
        notifyName(c.name)
        var targetUri: Uri? = null
        return try {
            val size = c.size
            val displayName = c.name
            val mimeType = c.mimeType
            // These checks come before any stream or row exists, so the early false needs no
            // cleanup.
            if (displayName.isEmpty()) {
                Logger.info("displayName is empty")
                return false
            }
            if (mimeType.isEmpty()) {
                Logger.info("mimeType is empty")
                return false
            }
            // Both the source lookup and the insert use this volume-specific collection, so the
            // copy is created on the source's volume.
            val contentUri = Audio.Media.getContentUri(c.volume)
            val uri = ContentUris.withAppendedId(contentUri, c.id)
            // A null input stream skips the block, and the method returns false with nothing
            // created.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                Logger.verbose("opened:${c.name} mime:${c.mimeType}")
                // These values are used only if findPendingUri returns null. IS_PENDING 1 keeps the
                // row pending until the bytes are written.
                val values = ContentValues().apply {
                    put(Audio.Media.RELATIVE_PATH, mediaRepository.relativePath)
                    put(Audio.Media.DISPLAY_NAME, displayName)
                    put(Audio.Media.MIME_TYPE, mimeType)
                    put(Audio.Media.IS_PENDING, 1)
                }
                // An existing pending row with the same name, path, type and volume takes priority
                // over inserting a new one.
                targetUri = mediaRepository.findPendingUri(
                    displayName,
                    mediaRepository.relativePath,
                    mimeType,
                    c.volume,
                ) ?: context.contentResolver.insert(contentUri, values)
                targetUri?.let {
                    var writtenSize: Long = 0
                    try {
                        // rwt truncates any bytes already in a reused row. A null output stream
                        // leaves writtenSize at 0.
                        context.contentResolver.openOutputStream(it, "rwt")
                            ?.use { outputStream ->
                                val buffer = ByteArray(1024)
                                var len = inputStream.read(buffer)
                                var previous = 0
                                while (len >= 0) {
                                    outputStream.write(buffer, 0, len)
                                    writtenSize += len
                                    len = inputStream.read(buffer)
                                    // A notification fires only when the percent has grown by one
                                    // or more since the previous notification, which keeps the
                                    // number of callbacks down.
                                    val percent = getPercent(writtenSize)
                                    if ((percent - previous) >= 1) {
                                        notifyPercent(percent)
                                        previous = percent
                                    }
                                }
                            }
                        // The byte total grows by what was written, whether or not the copy
                        // survives the size check.
                        addMovedBytes(writtenSize)
                        val cv = ContentValues().apply {
                            put(Audio.Media.IS_PENDING, 0)
                        }
                        context.contentResolver.update(it, cv, null, null)
                        // Example: with size 2048, two full 1024-byte reads give writtenSize 2048
                        // and the source row is deleted. A short stream that stops at 1024 deletes
                        // the copy instead and keeps the source.
                        if (writtenSize == size) {
                            context.contentResolver.delete(uri, null, null)
                            return true
                        } else {
                            context.contentResolver.delete(it, null, null)
                            return false
                        }
                    } catch (e: Exception) {
                        Logger.logException(e)
                        // targetUri is set on every path into this catch, so cleanup can use it
                        // directly.
                        when (e) {
                            is RecoverableSecurityException -> {
                                Logger.info("RecoverableSecurityException")
                                // The exception goes to the listener with the entity and the file
                                // is reported as moved, leaving the target row in place.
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
            // Covers failures before or during the insert, and failures raised by the inner
            // cleanup. The target row is unpended and deleted only if it exists.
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

    override fun move(): Single<Boolean> {
        // Blocks the subscribing thread for the whole move. Exceptions thrown in this lambda reach
        // the subscriber as errors.
        return Single.create<Boolean> { emitter ->
            Logger.debug("LegacyMoveRequiresR -> startMove")
            reset()
            val internalVolumeName = volumeName
            val removableVolumeName = getSecondaryVolumeName(context)
            // The run needs at least one non-empty volume name; it stops with an error only when
            // both are empty.
            if (internalVolumeName.isEmpty() && removableVolumeName.isEmpty()) {
                emitter.onError(IllegalStateException("StorageVolume not found"))
                return@create
            }

            val list = mediaRepository.queryAudio().blockingGet()
            if (list.isEmpty()) {
                emitter.onError(IllegalStateException("No files to move"))
                return@create
            }
            // Totals and the moved-byte counter are prepared before any copyMedia call updates
            // them.
            notifyCount(list.size)
            computeTotalSizeEntities(list)
            resetMovedBytes()
            logTotalSize()

            var isPartiallyFailed = false
            // A single failure does not end the loop unless the space check below finds the file's
            // volume too full.
            list.forEach {
                val isSuccess = copyMedia(it)
                Logger.verbose("copy done:$isSuccess")
                if (!isSuccess) {
                    // When no StorageVolume matches the entity's volume, no space check is made
                    // and the file simply counts as failed.
                    val storageVolume = StorageVolumes.getVolumeByUuid(context, it.volume)
                    storageVolume?.let { vol ->
                        val isSpaceAvailable =
                            StorageSpaceUtils.isSpaceAvailable(context, vol, it.size)
                        // A failed file whose volume lacks the space ends the whole run, and
                        // later files are skipped.
                        if (!isSpaceAvailable) {
                            Logger.warn("No space left on device")
                            emitter.onError(IOException("write failed: ENOSPC (No space left on device)"))
                            return@create
                        }
                    }
                    // The run is marked partial only after the space check passes. A full volume
                    // errors out before this line.
                    isPartiallyFailed = true
                }
            }
            // Legacy directories are removed only after the loop has finished without an ENOSPC
            // error.
            if (mediaRepository.isLegacyEmpty) {
                mediaRepository.deleteRemovableLegacyDirectory()
            }
            if (mediaRepository.isPrimaryEmpty()) {
                mediaRepository.deletePrimaryLegacyDirectory()
            }

            Logger.debug("endMove isPartiallyFailed:$isPartiallyFailed")
            // false means at least one copyMedia call returned false.
            if (isPartiallyFailed) {
                emitter.onSuccess(false)
            } else {
                emitter.onSuccess(true)
            }
        }
    }
}
