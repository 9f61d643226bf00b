/*
 * Accepts only files that WavFormat reports as WAV, logging each candidate's absolute path at
 * verbose level before the check.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import java.io.File
import java.io.FileFilter

import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.helper.WavFormat

object LegacyMediaFileFilter : FileFilter {
    override fun accept(pathname: File): Boolean {
        Logger.verbose("filter:" + pathname.absolutePath)
        return WavFormat.isWav(pathname)
    }
}
