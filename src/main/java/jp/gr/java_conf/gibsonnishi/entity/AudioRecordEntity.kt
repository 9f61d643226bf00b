/*
 * Holds an AudioRecord together with a private minimum buffer size value.
 */
package jp.gr.java_conf.gibsonnishi.entity

import android.media.AudioRecord

data class AudioRecordEntity(
    val audioRecord: AudioRecord,
    private val minBufferSize: Int
)
