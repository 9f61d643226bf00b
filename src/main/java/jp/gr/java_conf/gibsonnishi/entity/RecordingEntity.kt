/*
 * Holds the settings for a new recording and the volume and relative folder it is saved to.
 * fileName builds a name from the current time. buildFilePath joins the volume, folder and name
 * into an absolute path, and works only on Android 9 and below.
 */
package jp.gr.java_conf.gibsonnishi.entity

import android.os.Build
import android.os.Environment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

data class RecordingEntity(
    private val format: Int,
    var sampleRate: Int,
    var channel: Int,
    var bitDepth: Int,
    val audioSource: Int,
    val bitrate: Int,
    val relativePath: String,
    val volume: StorageVolumeInfo,
    val mimeType: String
) {
    /**
     * Recomputed on every read, so two reads a millisecond apart give different names; read it
     * once and keep the result.
     */
    val fileName: String get() = "REC_${createTimestampName()}${WavFormat.extension}"

    private fun createTimestampName(): String {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val currentTime = calendar.timeInMillis
        val sb = StringBuilder().apply {
            append(year)
            append("_")
            // Calendar.MONTH counts from 0, so January's 0 becomes 1.
            append(month + 1)
            append("_")
            append(day)
            append("_")
            // kk is the hour from 1 to 24, followed by minutes, seconds and milliseconds with no
            // separators.
            append(SimpleDateFormat("kkmmssSSS", Locale.getDefault()).format(currentTime))
        }
        return sb.toString()
    }

    val isPrimaryVolume get() = volume.isPrimary

    val isRemovableVolume get() = volume.isRemovable

    @Throws(IllegalAccessException::class)
    fun buildFilePath(name: String): String {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            throw IllegalAccessException("Only works on Android 9 (API Level 28) and below.")
        }
        val filePath: String
        if (isPrimaryVolume) {
            // Strips a leading Music from relativePath because the public music directory already
            // ends in it; e.g. Music/Rec becomes /Rec, giving .../Music/Rec/name.
            val relativePathTrimmed = relativePath.removePrefix(Environment.DIRECTORY_MUSIC)
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath +
                    relativePathTrimmed + "/$name"
        } else {
            val volumePath = volume.path

            // Paths under mnt/media_rw are rewritten to the storage form, e.g. /mnt/media_rw/ABCD
            // becomes /storage/ABCD/relativePath/name.
            if (volumePath.contains("mnt/media_rw")) {
                val volumePathWithStorage = volumePath.replace("mnt/media_rw", "storage")
                filePath = "$volumePathWithStorage/$relativePath/$name"
            } else {
                filePath = "${volume.path}/$relativePath/$name"
            }
        }
        return filePath
    }
}
