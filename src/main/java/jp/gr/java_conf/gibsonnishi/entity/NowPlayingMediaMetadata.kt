package jp.gr.java_conf.gibsonnishi.entity

import android.net.Uri

/**
 * Only title and duration can be read from outside; the other fields stay private.
 */
data class NowPlayingMediaMetadata(
    private val id: String,
    private val albumArtUri: Uri,
    val title: String?,
    private val subtitle: String?,
    val duration: Long
)
