/*
 * Accepts a file while a directory is being listed only when WavFormat reports it as a WAV file.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import java.io.File
import java.io.FileFilter

import jp.gr.java_conf.gibsonnishi.helper.WavFormat

object ExternalMediaFileFilter : FileFilter {
    override fun accept(pathname: File): Boolean {
        return WavFormat.isWav(pathname)
    }
}
