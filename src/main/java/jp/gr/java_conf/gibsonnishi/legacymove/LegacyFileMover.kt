/*
 * Moves recorded audio files out of the old app directories on internal and removable storage into
 * each volume's target directory, only on Android P and below. move() gathers both file lists from
 * FileStorage, has BaseMover count them and total their sizes, then copies each file byte by byte
 * through a ContentResolver stream. Progress goes out through the BaseMover name and percent
 * notifiers. A source is deleted only after its copy is verified and scanned, and the old
 * directories are removed once they are empty. resolveTarget supplies a free destination name so
 * that an existing file is never overwritten.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import io.reactivex.Single
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * レガシーディレクトリ以下のファイルを各ボリュームの移動先ディレクトリへ移動する（Android P 以下のみ）
 */
class LegacyFileMover(
    private val context: Context,
    private val legacyMediaRepository: FileStorage
) : BaseMover() {

    // 同名ファイルが存在する場合は連番付きのファイル名にする
    private fun resolveTarget(
        dir: String,
        fileName: String
    ): File {
        // Example: if "a.wav" and "a (1).wav" exist, the loop first rechecks "a (1).wav" with i=1,
        // then tries "a (2).wav" with i=2, and returns it if free.
        var target = File(dir, fileName)
        if (target.exists()) {
            Logger.verbose("conflict:${target.absolutePath}")
            val ext = target.extension
            var retry = File(target.parent, "${target.nameWithoutExtension} (1).$ext")
            var i = 1
            while (retry.exists()) {
                retry = File(target.parent, "${target.nameWithoutExtension} ($i).$ext")
                i++
            }
            target = retry
        }
        return target
    }

    /**
     * The Single fails when no legacy files exist, when the source volume runs out of space, or on
     * any unexpected exception. Otherwise it emits true only if no file was marked failed.
     */
    override fun move(): Single<Boolean> = Single.create { emitter ->
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Logger.debug("LegacyMoveRequiresEarlierP -> startMove")
            try {
                // Counters and totals are reset and rebuilt before the loop, so the moved-byte and
                // percent reports cover only this run.
                reset()
                val legacyFiles = legacyMediaRepository.internalFiles.toMutableList()
                legacyFiles.addAll(legacyMediaRepository.removableFiles)

                if (legacyFiles.isEmpty()) {
                    Logger.warn("isEmpty")
                    // An empty source list is an error, not a success with nothing to do.
                    emitter.onError(IllegalStateException("No files to move"))
                    return@create
                }

                Logger.verbose("size:${legacyFiles.size}")

                countFiles(legacyFiles)
                computeTotalSize(context, legacyFiles)
                resetMovedBytes()

                logTotalSize()

                var isPartiallyFailed = false

                val iterator = legacyFiles.iterator()

                while (iterator.hasNext()) {
                    val file = iterator.next()

                    // A file whose volume cannot be found is skipped without being marked failed.
                    val volume = StorageVolumes.getVolumeForFile(context, file) ?: continue
                    val targetDir = legacyMediaRepository.getVolumeDirectory(volume)
                    val target = resolveTarget(targetDir, file.name)

                    val mimeType = WavFormat.getMimeType(file)

                    notifyName(file.name)

                    // The source is opened by name in the app directory of its own volume. A
                    // missing document skips the file and does not mark it failed.
                    val sourceDocFile = VolumeFileAccess.createFile(
                        context,
                        volume,
                        legacyMediaRepository.appDirectoryPath,
                        file.name) ?: continue
                    // The source is opened read-only. A null descriptor skips the whole copy for
                    // this file.
                    val parcelFileDescriptor = context.contentResolver.openFileDescriptor(sourceDocFile.uri, "r")

                    parcelFileDescriptor?.use { pfd ->
                        FileInputStream(pfd.fileDescriptor).use { inStream ->
                            var size: Long = 0
                            val writeFile = VolumeFileAccess.getChildFile(
                                context,
                                volume,
                                legacyMediaRepository.relativePath,
                                target.name)
                            // With no destination document, the block is left without marking
                            // failure or deleting the source.
                            val destinationUri = writeFile?.uri ?: return@use

                            // If the output cannot be opened, the whole run stops with an ENOSPC
                            // IOException when the source's volume lacks the space.
                            // Otherwise only this file is marked failed and the loop goes on.
                            try {
                                context.contentResolver.openOutputStream(destinationUri, "rw")
                            } catch (e: Exception) {
                                // The partly created destination entry is removed before deciding
                                // whether to abort or continue.
                                VolumeFileAccess.deleteFile(
                                    context,
                                    volume,
                                    legacyMediaRepository.relativePath,
                                    target.name
                                )

                                Logger.logException(e)

                                val parentVolume = StorageVolumes.getVolumeForFile(context, file)
                                if (
                                    parentVolume != null
                                    && !StorageSpaceUtils.isSpaceAvailable(context, parentVolume, file.length())
                                ) {
                                    Logger.warn("No space left on device")
                                    emitter.onError(IOException("write failed: ENOSPC (No space left on device)"))
                                    return@create
                                }
                                // When the output cannot be opened, the file is skipped but the
                                // run counts as partly failed.
                                isPartiallyFailed = true
                                return@use
                            }?.use { outStream ->
                                var read: Int
                                val buffer = ByteArray(1024)
                                var previousPercent = 0

                                // read returns -1 at end of stream, which ends the loop. Each
                                // chunk of at most 1024 bytes is written before the next read.
                                read = inStream.read(buffer)

                                while (read >= 0) {
                                    outStream.write(buffer, 0, read)
                                    size += read

                                    read = inStream.read(buffer)

                                    val percent = getPercent(size)
                                    // Progress is sent only when the percent rises by at least one
                                    // point, not on every 1 KB chunk.
                                    if (percent - previousPercent >= 1) {
                                        notifyPercent(percent)
                                        previousPercent = percent
                                    }
                                }
                            }

                            // Bytes are counted even for a short copy that is deleted just below.
                            addMovedBytes(size)

                            // A copy whose size differs from the source is deleted, and the source
                            // is kept.
                            if (size != file.length()) {
                                VolumeFileAccess.deleteFile(
                                    context,
                                    volume,
                                    legacyMediaRepository.relativePath,
                                    target.name
                                )

                                isPartiallyFailed = true
                                return@use
                            }

                            // The new file is scanned with its WAV mime type so the media database
                            // lists it. No completion callback is used.
                            MediaScannerConnection.scanFile(
                                context,
                                arrayOf(target.absolutePath),
                                arrayOf(mimeType),
                                null
                            )

                            try {
                                if (volume.isPrimary) {
                                    // The media row is removed by matching its DATA path before
                                    // the file itself is deleted. This applies on both branches.
                                    context.contentResolver.delete(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        arrayOf(file.absolutePath)
                                    )

                                    // On the primary volume the source is deleted directly through
                                    // java.io.File.
                                    file.delete()
                                } else {
                                    context.contentResolver.delete(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        arrayOf(file.absolutePath)
                                    )

                                    val originalFile = sourceDocFile.uri.let {
                                        // On other volumes the source is deleted through the
                                        // document URI obtained from the volume access helper.
                                        DocumentFile.fromTreeUri(context, it)
                                    }
                                    originalFile?.delete()
                                }
                            } catch (e: Exception) {
                                // Failures while deleting the source are only logged and do not
                                // mark the run as failed.
                                Logger.logException(e)
                            }
                        }
                    }
                }

                // Each old directory is removed only when the repository reports it empty, so
                // unmoved files keep their directory.
                if (legacyMediaRepository.isLegacyEmpty) {
                    legacyMediaRepository.deleteRemovableLegacyDirectory()
                }
                if (legacyMediaRepository.isPrimaryEmpty()) {
                    legacyMediaRepository.deletePrimaryLegacyDirectory()
                }
                Logger.debug("endMove isPartiallyFailed:${isPartiallyFailed}")
                // Files skipped by a continue or an early return@use without marking failure still
                // allow true here.
                emitter.onSuccess(!isPartiallyFailed)
            } catch (e: Exception) {
                // Any other exception is reported and passed on, ending the run.
                Logger.reportException(e)
                emitter.onError(e)
            }
        } else {
            // On Android Q and above, move always fails with IllegalAccessException.
            emitter.onError(IllegalAccessException("Can only be called from Android P and below"))
        }
    }
}
