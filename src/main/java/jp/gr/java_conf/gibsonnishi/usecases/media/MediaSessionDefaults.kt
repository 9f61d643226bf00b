/*
 * Holds placeholder session values for when nothing is loaded: a STATE_NONE playback state at
 * position 0 and speed 0, metadata with an empty media ID and art URI and zero duration, and an
 * empty queue.
 */
package jp.gr.java_conf.gibsonnishi.usecases.media

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

object MediaSessionDefaults {
    val playbackState: PlaybackStateCompat
    val metadata: MediaMetadataCompat
    val queue: List<MediaSessionCompat.QueueItem> = emptyList()

    init {
        val defaultPbs = PlaybackStateCompat.Builder()
        defaultPbs.setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
        playbackState = defaultPbs.build()

        val defaultBuilder = MediaMetadataCompat.Builder()
        defaultBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
        defaultBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
        defaultBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "")
        metadata = defaultBuilder.build()
    }
}
