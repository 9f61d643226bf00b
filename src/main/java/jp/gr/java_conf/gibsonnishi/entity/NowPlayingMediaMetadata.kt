package jp.gr.java_conf.gibsonnishi.entity

import android.net.Uri

/**
 * Only title and duration can be read from outside; the other fields stay private.
 */
data class NowPlayingMediaMetadata(
    private val mediaId: String,
    private val mediaUri: Uri,
    val title: String?,
    private val subTitle: String?,
    val duration: Long
)
