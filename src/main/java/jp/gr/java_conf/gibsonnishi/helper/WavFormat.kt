/*
 * Holds the labels and MIME lookups for WAV recordings. Note that extension includes the dot,
 * while File.extension does not.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

/**
 * Object declaration for holding the wav format properties.
 */
internal object WavFormat {

    val codecName: String
        get() = "PCM"

    val extension: String
        get() = ".wav"

    val label: String
        get() = "WAV"

    val description: String
        get() = codecName + "(" + extension + ")"

    fun getMimeType(file: File): String {
        val extension = file.extension
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
        return mimeType ?: ""
    }

    val wavMimeType: String
        get() = MimeTypeMap.getSingleton().getMimeTypeFromExtension("wav") ?: "audio/x-wav"

    /**
     * Matching is exact and case-sensitive: "a.WAV" is false here, yet getMimeType still resolves
     * it after lowercasing.
     */
    fun isWav(file: File): Boolean = file.extension == "wav"
}
