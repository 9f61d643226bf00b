/*
 * Binds MediaService through the MediaBrowserService interface after Host.install and checks its
 * media session and its player's lifetime. One test reads the first playback state through a
 * MediaControllerCompat built on the service's session token; the other counts ExoPlayer's
 * playback threads to see that binding creates a player and onDestroy releases it.
 */
package jp.gr.java_conf.gibsonnishi

import android.service.media.MediaBrowserService
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import jp.gr.java_conf.gibsonnishi.service.MediaService
import jp.gr.java_conf.gibsonnishi.stubs.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The playback service: its media session, with ExoPlayer and the app's preparer behind it. */
@RunWith(RobolectricTestRunner::class)
class MediaServiceTest {
    @Test
    fun createsItsSessionWithPlayerAndPreparer() {
        Host.install()
        val service = Host.bindService(MediaService::class.java, MediaBrowserService.SERVICE_INTERFACE)
        // The controller talks to the session through its token; the idle that follows lets the
        // connection settle before the state is read.
        val controller = MediaControllerCompat(service, service.sessionToken!!)
        TestHost.idle()
        val state = controller.playbackState!!
        assertEquals(PlaybackStateCompat.STATE_NONE, state.state)
        // Even before anything plays, the session advertises play-from-media-id among its actions.
        assertTrue(state.actions and PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID != 0L)
    }

    @Test
    fun destroyReleasesThePlayer() {
        Host.install()
        // Counts live threads named "ExoPlayer:Playback" and compares with a baseline, since
        // players from other code may still be running.
        val players = { Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" } }
        val before = players()
        val service = Host.bindService(MediaService::class.java, MediaBrowserService.SERVICE_INTERFACE)
        assertEquals(before + 1, players())
        service.onDestroy()
        // Releasing ends the playback thread asynchronously, so the count is polled rather than
        // asserted at once.
        TestHost.waitUntil { players() == before }
    }
}
