/*
 * Handles media-session prepare requests for ExoPlayer. Only the media-ID request does any work:
 * it reads a MediaEntity list from the extras, turns each entry into metadata, joins them into one
 * concatenated source and prepares the player at its start. The other prepare entry points only
 * log, and custom commands are refused.
 */
package jp.gr.java_conf.gibsonnishi.usecases.media

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.util.toConcatenatedMediaSource

class MediaPlaybackPreparer(context: Context, private val exoPlayer: ExoPlayer, private val dataSourceFactory: DataSource.Factory) : MediaSessionConnector.PlaybackPreparer {

    override fun onPrepare(playWhenReady: Boolean) {
        Logger.verbose("onPrepare")
    }

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        Logger.verbose("onPrepareFromMediaId")

        // The list must sit under the "media" key; with no extras or no such key, the player is
        // left untouched, and mediaId itself is never read.
        extras?.getParcelableArrayList<MediaEntity>("media")?.let { mediaList ->
            val mediaMetaList = mediaList.map { it.toMediaMetadata() }
            // An empty list also leaves current playback as it is.
            if (mediaMetaList.isNotEmpty()) {
                val nextMediaSource = mediaMetaList.toConcatenatedMediaSource(dataSourceFactory)
                ConcatenatingMediaSource().addMediaSource(nextMediaSource)
                exoPlayer.prepare(nextMediaSource)
                exoPlayer.playWhenReady = playWhenReady
                // Window 0, position 0 ms, so playback begins with the first entity of the list.
                exoPlayer.seekTo(0, 0)
            }
        }
    }

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
        Logger.verbose("onPrepareFromSearch")
    }

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        Logger.verbose("onPrepareFromUri")
    }

    /**
     * Bit mask of PlaybackStateCompat actions that the connector advertises for this preparer.
     */
    override fun getSupportedPrepareActions(): Long {
        return PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
    }

    override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
        // Returning false tells the connector that no command was handled here.
        return false
    }

}
