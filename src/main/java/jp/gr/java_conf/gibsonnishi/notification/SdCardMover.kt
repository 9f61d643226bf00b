/*
 * Moves each media item that mediaStoreRepository.getMediaByVolume() returns onto the secondary
 * storage volume, one at a time. Each copy is checked by byte count against the item's recorded
 * size, and only then is its source MediaStore row removed (on pre-Q the file too).
 * moveToSdStorage runs copyAllToSdStorage on an IO thread and reports the outcome through
 * completedFlow and the listener. While the loop runs, one shared TransferEntity is mutated and
 * pushed to progressFlow and the listener, and the atomic counters copiedSize and totalSize supply
 * the overall percentage. On API 29+ the copy goes through a pending MediaStore entry on the
 * volume named by its lowercased UUID; older versions write through VolumeFileAccess and then
 * request a media scan.
 */
package jp.gr.java_conf.gibsonnishi.notification

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository
import jp.gr.java_conf.gibsonnishi.data.mediastore.StorageStateProvider
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.entity.TransferEntity
import jp.gr.java_conf.gibsonnishi.helper.CrashReporter
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.PathUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

/**
 * As a singleton, its counters, log and progress object are shared by every caller, so only one
 * move should run at a time.
 */
@Singleton
class SdCardMover @Inject constructor(
        private val context: Context,
        private val mediaStoreRepository: MediaStoreRepository,
        private val storageRepository: StorageStateProvider,
        private val handler: Handler
) {

    /**
     * Every callback is delivered through handler.post, so it runs on the handler's thread and
     * never on the copying thread.
     */
    abstract class SdMoveListener {
        abstract fun onRunningChanged(isRunning: Boolean)
        abstract fun onProgress(progress: TransferEntity)
    }

    /**
     * Set to true when the copy is subscribed and back to false in doFinally, after either success
     * or error.
     */
    private var running = false
    private var moving = false

    private var listener: SdMoveListener? = null

    /**
     * BehaviorProcessor replays the latest value to new subscribers; because progressInfo is the
     * same instance each time, a subscriber may see fields that change after emission.
     */
    private val progressSubject: BehaviorProcessor<TransferEntity> = BehaviorProcessor.create()
    val progressFlow: Flowable<TransferEntity> = progressSubject.toSerialized()

    /**
     * Receives true when the loop finishes, even if some files failed; false when no secondary
     * volume exists or the copy errors.
     */
    private val completedSubject: FlowableProcessor<Boolean> = BehaviorProcessor.create<Boolean>().toSerialized()
    val completedFlow: Flowable<Boolean> = completedSubject

    /**
     * Each emission carries the whole log text of the current run, not only the newest line.
     */
    private val messageSubject: FlowableProcessor<String> = BehaviorProcessor.create<String>().toSerialized()
    val messageFlow: Flowable<String> = messageSubject

    private val runningStateSubject: FlowableProcessor<Boolean> = BehaviorProcessor.create<Boolean>().toSerialized()
    val runningStateFlow: Flowable<Boolean> = runningStateSubject

    fun isRunning() = running

    fun setListener(listener: SdMoveListener?) {
        this.listener = listener
    }

    fun observeStorageChanges(): Single<StorageStateProvider.StorageSizeState> = storageRepository.observeState()

    fun checkRunningState() {
        val running = running
    }

    /**
     * One instance is reused and re-emitted for every item and every progress step.
     */
    private val progressInfo = TransferEntity()
    private var copiedSize = AtomicLong()
    /**
     * Starts at the primary volume's reported size and is reduced by each failed file's size, so
     * the percentage base shrinks as failures occur.
     */
    private var totalSize = AtomicLong() // SDカードへ移動される全ファイルの合計サイズ
    private var log = StringBuilder()

    // ○: コピーと元ファイルの削除に成功、△: コピーのみ成功、×: コピーに失敗
    private fun appendLog(file: MediaEntity, success: Boolean, deleted: Boolean) {
        // For example, a copied file whose source row could not be removed is logged with the
        // second marker.
        if (success) {
            if (deleted) {
                log.append("○ ").append(file.name).append("\n")
            } else {
                log.append("△ ").append(file.name).append("\n")
            }
        } else {
            log.append("× ").append(file.name).append("\n")
        }
        messageSubject.onNext(log.toString())
    }

    /**
     * doOnSubscribe sits above subscribeOn, so it runs on the IO thread when the copy starts;
     * doFinally sits below observeOn, so it runs on the main thread.
     */
    fun moveToSdStorage() {
        copyAllToSdStorage()
                        .doOnSubscribe { running = true; runningStateSubject.onNext(true) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { running = false; runningStateSubject.onNext(false) }
                        .subscribeBy(
                                onError = { completedSubject.onNext(false); handler.post { listener?.onRunningChanged(false) } },
                                onSuccess = {
                                    completedSubject.onNext(it)
                                    handler.post {
                                        listener?.onRunningChanged(it)
                                    }
                                }
                        )
    }

    /**
     * Uses blocking repository calls, so it must run off the main thread; anything thrown inside
     * the lambda becomes an error for the Single.
     */
    private fun copyAllToSdStorage(): Single<Boolean> = Single.create<Boolean> { emitter ->

        val primaryVolume = StorageVolumes.getPrimaryVolume(context)
        val secondaryVolume = StorageVolumes.getSecondaryVolume(context)
        // Clearing the log keeps messageFlow limited to the current run.
        log.setLength(0)

        // Without an SD volume, no counters or progress are touched and the result is false.
        if (secondaryVolume == null) {
            handler.post {
                listener?.onRunningChanged(false)
            }
            emitter.onSuccess(false)
            return@create
        }

        // The size and count from this volume info become the denominator of the percentage and
        // the displayed total.
        val fileSize = mediaStoreRepository.getVolumeInfo(primaryVolume).blockingGet()
        Logger.verbose("SD Path:" + secondaryVolume.path)

        copiedSize.set(0)
        totalSize.set(0)
        totalSize.addAndGet(fileSize.size)

        // One-based index of the item being copied, shown alongside fileSize.count.
        var current = 1
        mediaStoreRepository.getMediaByVolume().blockingGet()
                .forEach { mediaEntity ->

                    progressInfo.totalSize = totalSize.get()
                    progressInfo.total = fileSize.count
                    progressInfo.transfer = mediaEntity.name
                    progressInfo.current = current
                    // Emitted before copying so the new file name appears before any byte
                    // progress.
                    progressSubject.onNext(progressInfo)

                    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // API >= 29
                        copyFileViaMediaStore(mediaEntity, secondaryVolume)
                    } else {
                        // API < 29
                        copyFileStreams(mediaEntity, secondaryVolume)
                    }

                    if (result) {
                        Logger.verbose("success:$mediaEntity")
                        // The source is removed only after a verified copy; if removal fails, the
                        // copy stays and both files exist.
                        val deleted = deleteMediaStoreEntry(mediaEntity)
                        if (deleted) {
                            appendLog(mediaEntity, true, true)
                        } else {
                            appendLog(mediaEntity, true, false)
                        }
                    } else {
                        Logger.info("failed:$mediaEntity")
                        // Example: with totalSize 500 and a failing 100-byte file, the base
                        // becomes 400, so later percentages are computed against 400.
                        totalSize.addAndGet(-1 * mediaEntity.size)
                        progressInfo.totalSize = totalSize.get()
                        appendLog(mediaEntity, false, false)
                    }

                    current++
                    progressSubject.onNext(progressInfo)
                }

        // Success is reported even when individual files failed; per-file outcomes are only in the
        // log.
        moving = false
        emitter.onSuccess(true)
    }

    private fun copyFileStreams(item: MediaEntity, volume: StorageVolumeInfo): Boolean {
        val expectedPath = PathUtils.joinPath(mediaStoreRepository.getRelativePath(), item.name)
        // If the target document cannot be obtained, the file counts as failed without any bytes
        // written.
        val file = VolumeFileAccess.getChildFile(context, volume, mediaStoreRepository.getRelativePath(), item.name)
                ?: return false
        Logger.verbose("doCopyFile")
        val uri = file.uri
        // Filesystem path of the new file, used only for the media scan below.
        val path = volume.path + "/" + expectedPath
        var totalBytesCopied: Long = 0
        // The source is read through the audio collection by row id, not through item.path.
        val sourceUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id)
        context.contentResolver.openInputStream(sourceUri)?.use { inStream ->
            context.contentResolver.openOutputStream(uri)?.use { out ->
                val buf = ByteArray(4096)
                var len: Int = inStream.read(buf)
                var currentPercent = 0
                // The next read happens before the progress check, so the check also runs once
                // after the final chunk with the full byte count.
                while (len >= 0) {
                    out.write(buf, 0, len)
                    totalBytesCopied += len
                    len = inStream.read(buf)

                    val nowFileSize = copiedSize.get().toFloat() + totalBytesCopied.toFloat()
                    // Example: copiedSize 200, totalBytesCopied 50, totalSize 500 gives 250 / 500
                    // × 100 = 50; currentPercent restarts at 0 for each file.
                    val percent = (nowFileSize / totalSize.get() * 100).toInt()
                    if (percent - currentPercent >= 1) {
                        currentPercent = percent
                        progressInfo.fileSize = nowFileSize.toLong()
                        progressInfo.progress = percent
                        progressSubject.onNext(progressInfo)
                        handler.post {
                            listener?.onProgress(progressInfo)
                        }
                    }
                }
                // Final emission so the last partial step is reported even when it rose less than
                // one point.
                progressSubject.onNext(progressInfo)
                handler.post {
                    listener?.onProgress(progressInfo)
                }
            }
            // A size mismatch deletes the written document and reports failure. Its bytes are not
            // added to copiedSize, as its size leaves the total.
            if (totalBytesCopied != item.size) {
                VolumeFileAccess.deleteFile(context, volume, mediaStoreRepository.getRelativePath(), item.name)
                return false
            }
            // Only verified files add to copiedSize, so the next file's percentage starts from
            // confirmed bytes.
            copiedSize.addAndGet(totalBytesCopied)

            val paths = arrayOf(path)
            val mineTypes = arrayOf(WavFormat.wavMimeType)
            // Tells the media scanner about the new file as WAV, with no completion callback.
            MediaScannerConnection.scanFile(context, paths, mineTypes, null)
            return true
        }

        // Reached when either stream could not be opened.
        return false
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun copyFileViaMediaStore(item: MediaEntity, volume: StorageVolumeInfo): Boolean {
        // Posts the current state before copying, since per-chunk updates wait for a one-point
        // rise.
        handler.post {
            listener?.onProgress(progressInfo)
        }

        try {
            val volumeName = getVolumeName(volume)
            // An empty name means the volume has no UUID, so no MediaStore volume can be
            // addressed.
            if (volumeName.isEmpty()) {
                return false
            }
            val relativePath = mediaStoreRepository.getRelativePath()

            val values = ContentValues().apply {
                put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
                put(MediaStore.Audio.Media.DISPLAY_NAME, item.name)
                put(MediaStore.Audio.Media.MIME_TYPE, WavFormat.wavMimeType)
                // While pending, the entry stays hidden from other apps until IS_PENDING is set
                // back to 0.
                put(MediaStore.Audio.Media.IS_PENDING, 1)
            }

            // 既存のエントリがなければ新規に登録する
            val uri = mediaStoreRepository.findPendingUri(item.name, relativePath, WavFormat.wavMimeType, volumeName)
                    ?: context.contentResolver.insert(MediaStore.Audio.Media.getContentUri(volumeName), values)
                    ?: return false
            var totalBytesCopied: Long = 0
            try {
                val sourceUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id)
                context.contentResolver.openInputStream(sourceUri)?.use { inStream ->
                    context.contentResolver.openFileDescriptor(uri, "rwt")?.use { pfd ->
                        FileOutputStream(pfd.fileDescriptor).use { out ->
                            val buf = ByteArray(4096)
                            var len: Int = inStream.read(buf)
                            var currentPercent = 0
                            while (len >= 0) {
                                out.write(buf, 0, len)
                                totalBytesCopied += len
                                len = inStream.read(buf)

                                val nowFileSize = copiedSize.get().toFloat() + totalBytesCopied.toFloat()
                                val percent = (nowFileSize / totalSize.get() * 100).toInt()
                                if (percent - currentPercent >= 1) {
                                    currentPercent = percent
                                    progressInfo.fileSize = nowFileSize.toLong()
                                    progressInfo.progress = percent
                                    progressSubject.onNext(progressInfo)
                                    handler.post {
                                        listener?.onProgress(progressInfo)
                                    }
                                }
                            }
                        }
                    }
                }
                Logger.verbose("copiedFileSize:" + copiedSize.get() + ", totalFileSize:" + totalSize.get() + " currentSize:" + item.size + " bytesCopied:" + totalBytesCopied)

                // Only an exact byte match publishes the entry by clearing IS_PENDING.
                if (totalBytesCopied == item.size) {
                    copiedSize.addAndGet(totalBytesCopied)
                    val updateMetadata = ContentValues()
                    updateMetadata.put(MediaStore.Audio.Media.IS_PENDING, 0)
                    context.contentResolver.update(uri, updateMetadata, null, null)
                    return true
                }
                // A short copy deletes the pending entry, and so does any exception below, so no
                // partial entry remains.
                context.contentResolver.delete(uri, null, null)
                return false
            } catch (e: Exception) {
                Logger.logException(e)
                context.contentResolver.delete(uri, null, null)
                return false
            }
        } catch (e: Exception) {
            Logger.logException(e)
            return false
        }
    }

    /**
     * Returns true only when the source row is removed and, before Q, the file at item.path is
     * also deleted.
     */
    private fun deleteMediaStoreEntry(item: MediaEntity): Boolean {
        var result = false
        try {
            val rows = context.contentResolver.delete(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id),
                    null,
                    null)

            // Before Q a removed row still yields false if File.delete fails, so the caller logs
            // the file as copied but not deleted.
            result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API >= 29
                rows > 0
            } else {
                // API < 29
                rows > 0 && File(item.path).delete()
            }
        } catch (e: Exception) {
            // This exception is reported to CrashReporter as well as logged; the result stays
            // false either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException) {
                val text = e.message ?: "no message"
                CrashReporter.log(Log.ERROR, "Uncorrectable Error", text)
                CrashReporter.recordException(e)
                Logger.info("Uncorrectable error: " + (e.message ?: "no message"))
            } else {
                Logger.logException(e)
            }
        }

        return result
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun getVolumeName(volume: StorageVolumeInfo): String {
        // The UUID is lowercased with the default locale to form the MediaStore volume name; a
        // null UUID gives an empty name.
        val name = volume.uuid ?: return ""
        return name.lowercase(Locale.getDefault())
    }
}
