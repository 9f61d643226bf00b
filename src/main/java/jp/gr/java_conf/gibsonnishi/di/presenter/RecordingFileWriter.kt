/*
 * Writes one WAV recording at a time to shared storage. open() uses a MediaStore row on Android 10
 * and later, or a file reached through VolumeFileAccess on older releases, and writes a header
 * through WaveHeaderWriter, leaving a FileChannel positioned after it. write() and writeRange()
 * append audio to that channel, and hasNoAudio() reports whether anything beyond the header
 * exists. release() finalizes the header, closes the channel and descriptor, publishes the file by
 * clearing IS_PENDING or running a media scan, and resets every field. discard() closes the same
 * way but deletes the file instead of publishing it; since each open first calls release(),
 * opening a new recording finalizes the previous one.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

@Singleton
class RecordingFileWriter @Inject constructor(
    private val context: Context,
    private val wavHeaderWriter: WaveHeaderWriter
) {

    /**
     * Content URI of the inserted MediaStore row; set only on the Android 10+ path and null again
     * after release() or discard().
     */
    var uri: Uri? = null
        private set
    private var descriptor: ParcelFileDescriptor? = null
    private var channel: FileChannel? = null
    var displayName: String = ""
        private set
    /**
     * Legacy-path fields are kept so release() can hand the file to the media scanner and
     * discard() can delete it after the channel is gone.
     */
    private var legacyFilePath = ""
    private var volume: StorageVolumeInfo? = null
    private var relativePath = ""
    private var mimeType = ""

    @RequiresApi(Build.VERSION_CODES.Q)
    @Throws(IOException::class)
    private fun insertMediaStoreEntry(recordingEntity: RecordingEntity) {
        // Finalizes any recording still open so its channel, descriptor and pending row are not
        // left behind.
        release()
        displayName = recordingEntity.fileName
        mimeType = recordingEntity.mimeType

        Logger.verbose("isRemovable:" + recordingEntity.isRemovableVolume)
        // Non-primary volumes are addressed by their lowercased UUID; a null UUID throws, and
        // open() turns that into false.
        val storageVolume = if (recordingEntity.isPrimaryVolume) {
            MediaStore.VOLUME_EXTERNAL_PRIMARY
        } else {
            val storageVolumeName = recordingEntity.volume.uuid
            storageVolumeName?.toLowerCase(Locale.getDefault()) ?: throw NullPointerException("uuid is null")
        }
        val collectionUri = MediaStore.Audio.Media.getContentUri(storageVolume)
        val savedMimeType = WavFormat.wavMimeType
        Logger.verbose("storageVolume:$storageVolume")
        Logger.verbose("mimeType:$savedMimeType")
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.RELATIVE_PATH, recordingEntity.relativePath)
            put(MediaStore.Audio.Media.DISPLAY_NAME, displayName)
            // The stored MIME type comes from WavFormat, while the mimeType field keeps the
            // entity's value, which only the legacy scan in release() reads.
            put(MediaStore.Audio.Media.MIME_TYPE, savedMimeType)
            // IS_PENDING=1 hides the row from other apps until release() sets it back to 0.
            put(MediaStore.Audio.Media.IS_PENDING, 1)
        }

        // insertメソッドで行を挿入してUri取得
        Logger.verbose(values.toString())
        val resolver = context.contentResolver

        val insertedUri = resolver.insert(collectionUri, values)
        // Set before the descriptor is opened, so release() or discard() still reaches the row
        // when opening it or writing the header fails.
        uri = insertedUri
        // If insert returns null no channel is opened, yet open() still reports true and later
        // writes return -72.
        insertedUri?.let {
            descriptor = context.contentResolver.openFileDescriptor(insertedUri, "rw")
            descriptor?.let { descriptor ->
                val _channel = FileOutputStream(descriptor.fileDescriptor).channel
                channel = _channel
                // The header write leaves the channel position right after the header, so write()
                // appends audio behind it.
                wavHeaderWriter.writeInitialHeader(recordingEntity, _channel)
            }
        }
    }

    @Throws(IOException::class, IllegalAccessException::class)
    private fun openLegacyFile(recordingEntity: RecordingEntity) {
        release()
        // Direct file access is refused above API 28; open() only routes here below Android 10.
        if (Build.VERSION.SDK_INT > 28) {
            throw IllegalAccessException("Only works on Android 9 (API Level 28) and below.")
        }
        displayName = recordingEntity.fileName
        relativePath = recordingEntity.relativePath
        mimeType = recordingEntity.mimeType
        legacyFilePath = recordingEntity.buildFilePath(displayName)
        volume = recordingEntity.volume
        val isRemovable = recordingEntity.isRemovableVolume
        Logger.verbose("mimeType:" + WavFormat.wavMimeType)
        Logger.verbose("currentLegacyFilePath:$legacyFilePath")
        Logger.verbose("isRemovable:$isRemovable")
        val file = VolumeFileAccess.getChildFile(
            context, recordingEntity.volume, recordingEntity.relativePath, displayName
        ) ?: throw NullPointerException("SFile is null")
        Logger.verbose(file.toString())
        descriptor = context.contentResolver.openFileDescriptor(file.uri, "rw")
        descriptor?.let { descriptor ->
            val _channel = FileOutputStream(descriptor.fileDescriptor).channel
            channel = _channel
            wavHeaderWriter.writeInitialHeader(recordingEntity, _channel)
        }
    }

    private fun closeChannel() {
        //ヘッダ更新
        try {
            // Rewrites the size fields from the channel's current size; a failure is only logged
            // so closing still proceeds.
            channel?.let { ch -> wavHeaderWriter.updateHeader(ch) }
        } catch (e: IOException) {
            Logger.infoWithThrowable("", e)
        }
    }

    fun release() {
        // チャネルを閉じ、ファイルをクローズ
        try {
            // The header is updated while the channel is still open, and channel and descriptor
            // are closed before the row is published.
            channel?.let { ch ->
                closeChannel()
                try {
                    ch.close()
                } catch (e: IOException) {
                    Logger.logException(e)
                }
            }
            descriptor?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    Logger.logException(e)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri?.let {

                    //挿入時のIS_PENDING=1をここで0にする
                    val values = ContentValues().apply {
                        put(MediaStore.Audio.Media.IS_PENDING, 0)
                    }
                    context.contentResolver.update(it, values, null, null)
                    Logger.verbose("update pending")
                }
            } else {
                if (legacyFilePath.isNotEmpty()) {
                    MediaScannerConnection.scanFile(context, arrayOf(legacyFilePath), arrayOf(mimeType), null)
                }
            }
            // Every field is cleared, so a second release() does nothing and write() and
            // hasNoAudio() see no channel.
            legacyFilePath = ""
            relativePath = ""
            volume = null
            uri = null
            channel = null
            descriptor = null
            displayName = ""
            mimeType = ""
        } catch (ex: IOException) {
            Logger.logException(ex)
        }
    }

    /**
     * Returns false on any exception, including the volume and API checks; fields set before the
     * failure, such as uri or displayName, stay until release() or discard().
     */
    fun open(recordingEntity: RecordingEntity): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insertMediaStoreEntry(recordingEntity)
            } else {
                openLegacyFile(recordingEntity)
            }
            true
        } catch (ex: Exception) {
            Logger.logException(ex)
            false
        }
    }

    /**
     * Same closing sequence as release(), but the row or file is deleted and never marked
     * non-pending or scanned; deletion errors are logged and the fields are still cleared.
     */
    fun discard() {
        try {
            channel?.let { ch ->
                closeChannel()
                try {
                    ch.close()
                } catch (e: IOException) {
                    Logger.logException(e)
                }
            }
            descriptor?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    Logger.logException(e)
                }
            }
            //削除処理
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri?.let {
                        context.contentResolver.delete(it, null, null)
                    }
                } else {
                    uri?.let {
                        context.contentResolver.delete(it, null, null)
                    }

                    // On the legacy path the file is deleted only when relative path, volume and
                    // display name were all recorded by openLegacyFile().
                    val sf = volume
                    if (relativePath.isNotEmpty()) {
                        if (sf != null) {
                            if (displayName.isNotEmpty()) {
                                VolumeFileAccess.deleteFile(context, sf, relativePath, displayName)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
            legacyFilePath = ""
            relativePath = ""
            volume = null

            uri = null
            channel = null
            descriptor = null
            displayName = ""
            mimeType = ""
        } catch (ex: Exception) {
            Logger.logException(ex)
        }
    }

    /**
     * A channel of at most 44 bytes holds only the header; no channel or a size error also counts
     * as no audio. Example: size 44 gives true, 46 gives false.
     */
    fun hasNoAudio(): Boolean {
        return try {
            channel?.let { ch ->
                return ch.size() <= 44L
            } ?: let {
                return true
            }
        } catch (e: Exception) {
            return true
        }
    }

    /**
     * Writes the whole array at the current channel position in one write call and reports the
     * outcome as a status code instead of throwing.
     */
    fun write(writeData: ByteArray): Int {

        channel?.let { ch ->
            val buffer = ByteBuffer.wrap(writeData)
            // データの長さ分をバッファから読み出して書き込む
            try {
                ch.write(buffer)
            } catch (e: IOException) {
                // 書き込み失敗
                return -71
            }
            // 書き込み成功
            return 70
        } ?: let {
            // チャネル未オープン
            return -72
        }
    }

    /**
     * Like write() but only length bytes starting at offset; an offset or length outside the array
     * makes ByteBuffer.wrap throw IndexOutOfBoundsException, which is not caught here.
     */
    fun writeRange(writeData: ByteArray, offset: Int, length: Int): Int {
        channel?.let { ch ->
            try {
                ch.write(ByteBuffer.wrap(writeData, offset, length))
            } catch (e: IOException) {
                // 書き込み失敗
                return -71
            }
            // 書き込み成功
            return 70
        } ?: let {
            // チャネル未オープン
            return -72
        }
    }
}
