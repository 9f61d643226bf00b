package jp.gr.java_conf.gibsonnishi.usecases.media

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.fragment.app.Fragment
import androidx.lifecycle.e_2
import androidx.lifecycle.m
import androidx.lifecycle.s
import androidx.lifecycle.t

import com.google.android.exoplayer2.R

import jp.gr.java_conf.gibsonnishi.entity.NowPlayingMediaMetadata
import jp.gr.java_conf.gibsonnishi.log.Logger

class MediaSessionConnection(
        context: Context,
        serviceComponent: ComponentName
) {

    companion object {
        @Volatile
        private var _instance: MediaSessionConnection? = null

        /**
         * Double-checked locking: the unlocked read keeps the common path lock-free, and the
         * second read inside the lock stops two threads from both constructing an instance. Only
         * the first call's context and serviceComponent are used; later arguments are ignored.
         */
        fun getOrCreate(context: Context, serviceComponent: ComponentName): MediaSessionConnection {
            return _instance ?: synchronized(this) {
                _instance ?: MediaSessionConnection(context, serviceComponent).also {
                    _instance = it
                }
            }
        }
    }

    val connected = s<Boolean>().apply { k(false) }

    init {
        // Standalone flag that nothing keeps; only its initial value is set
        s<Boolean>().k(false)
    }

    val queue = s<List<MediaSessionCompat.QueueItem>>()
    val playbackState = s<@JvmSuppressWildcards PlaybackStateCompat>().apply { k(EMPTY_PLAYBACK_STATE) }
    val nowPlaying = s<@JvmSuppressWildcards MediaMetadataCompat>().apply { k(NOTHING_PLAYING) }
    val repeatMode = s<Int>().apply { k(PlaybackStateCompat.REPEAT_MODE_NONE) }
    val position = s<Long>().apply { k(0) }
    val mediaInfo = s<NowPlayingMediaMetadata>()
    val playPauseIcon = s<Int>()
    val canSkipNext = s<Boolean>()
    val canSkipPrevious = s<Boolean>()
    val repeatIcon = s<Int>()

    /**
     * Declared before mediaBrowser because initializers run in declaration order; moved below it,
     * a null callback would reach the constructor.
     */
    private val connectionCallback = ConnectionCallback(context)
    val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(
            context,
            serviceComponent,
            connectionCallback,
            null
    ).apply { a() }

    private lateinit var mediaController: MediaControllerCompat

    /**
     * Throws UninitializedPropertyAccessException until ConnectionCallback.a has assigned
     * mediaController.
     */
    val transportControls: MediaControllerCompat.e_2 get() = mediaController.f()

    /**
     * Each observer pairs its new value with the latest value of the other and substitutes the
     * empty constants for null, so updateMediaState never receives null.
     */
    private val playbackStateObserver = t<PlaybackStateCompat> {
        updateMediaState(
                playbackState = it ?: EMPTY_PLAYBACK_STATE,
                metadata = nowPlaying.d() ?: NOTHING_PLAYING
        )
    }

    private val nowPlayingObserver = t<MediaMetadataCompat> {
        updateMediaState(
                playbackState = playbackState.d() ?: EMPTY_PLAYBACK_STATE,
                metadata = it ?: NOTHING_PLAYING
        )
    }

    /**
     * Any mode other than the three handled falls back to the off icon.
     */
    private val repeatModeObserver = t<Int> { mode ->
        Logger.verbose("repeat->$mode")
        repeatIcon.k(
                when (mode) {
                    PlaybackStateCompat.REPEAT_MODE_NONE -> {
                        Logger.verbose("REPEAT_MODE_NONE")
                        R.drawable.exo_controls_repeat_off
                    }
                    PlaybackStateCompat.REPEAT_MODE_ALL -> {
                        Logger.verbose("REPEAT_MODE_ALL")
                        R.drawable.exo_controls_repeat_all
                    }
                    PlaybackStateCompat.REPEAT_MODE_ONE -> {
                        Logger.verbose("REPEAT_MODE_ONE")
                        R.drawable.exo_controls_repeat_one
                    }
                    else -> {
                        R.drawable.exo_controls_repeat_off
                    }
                }
        )
    }

    private inner class ConnectionCallback(private val context: Context): MediaBrowserCompat.b() {
        override fun a() {
            // mediaController is assigned before connected turns true, so code reacting to
            // connected can already use transportControls.
            mediaController = MediaControllerCompat(context, mediaBrowser.c()).apply {
                g(ControllerCallback())
            }
            connected.k(true)
        }

        override fun b() {
            connected.k(false)
        }

        override fun c() {
            connected.k(false)
        }
    }

    private inner class ControllerCallback : MediaControllerCompat.a() {
        override fun d(metadata: MediaMetadataCompat?) {
            nowPlaying.k(metadata ?: NOTHING_PLAYING)
        }

        override fun e(state: PlaybackStateCompat?) {
            playbackState.k(state ?: EMPTY_PLAYBACK_STATE)
        }

        /**
         * The this@ qualifier is needed because the parameter shadows the queue property. A null
         * list becomes DEFAULT_QUEUE.
         */
        override fun f(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            this@MediaSessionConnection.queue.k(queue ?: DEFAULT_QUEUE)
        }

        override fun h(repeatMode: Int) {
            Logger.verbose("repeatMode:$repeatMode")
            this@MediaSessionConnection.repeatMode.k(repeatMode)

        }

        /**
         * Reuses the connection callback's c(), so connected drops to false here as well.
         */
        override fun i() {
            connectionCallback.c()
        }

        override fun j(event: String?, extras: Bundle?) {
        }
    }

    private fun updateMediaState(playbackState: PlaybackStateCompat, metadata: MediaMetadataCompat) {
        // Metadata whose duration reads 0 leaves the last mediaInfo in place; the skip flags and
        // icon below still update.
        if (metadata.f(MediaMetadataCompat.METADATA_KEY_DURATION) != 0L) {
            mediaInfo.k(NowPlayingMediaMetadata(
                    mediaId = metadata.h(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                    mediaUri = Uri.parse(metadata.h(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)),
                    title = metadata.h(MediaMetadataCompat.METADATA_KEY_TITLE)?.trim(),
                    subTitle = metadata.h(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)?.trim(),
                    duration = metadata.f(MediaMetadataCompat.METADATA_KEY_DURATION)
            ))
        }
        canSkipNext.k((playbackState.b() and PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L)
        canSkipPrevious.k((playbackState.b() and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L)
        // Buffering counts as playing, so the pause icon stays up while buffering; every other
        // state shows play.
        playPauseIcon.k(
                if (playbackState.h() == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.h() == PlaybackStateCompat.STATE_PLAYING) {
                    R.drawable.exo_controls_pause
                } else {
                    R.drawable.exo_controls_play
                }
        )

    }

    private fun registerObservers() {
        Logger.verbose("")
        playbackState.h(playbackStateObserver)
        nowPlaying.h(nowPlayingObserver)
        repeatMode.h(repeatModeObserver)
        // Starts the 100 ms position loop, which keeps rescheduling until removePendingUpdates.
        schedulePositionUpdate()
    }
    private fun unregisterObservers() {
        Logger.verbose("")
        // The handler serves only the position loop, so clearing everything with the null token
        // stops that loop and nothing else.
        removePendingUpdates()
        playbackState.l(playbackStateObserver)
        nowPlaying.l(nowPlayingObserver)
        repeatMode.l(repeatModeObserver)
    }

    private val handler = Handler(Looper.getMainLooper())
    private fun removePendingUpdates() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun schedulePositionUpdate() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                val currState = playbackState.d()
                // Position is written only while buffering or playing; in other states the loop
                // just reschedules.
                if (currState?.h() == PlaybackStateCompat.STATE_BUFFERING ||
                        currState?.h() == PlaybackStateCompat.STATE_PLAYING) {
                    val playbackState = playbackState.d()
                    val progress = when {
                        playbackState == null -> {
                            0L
                        }
                        playbackState.h() == PlaybackStateCompat.STATE_PLAYING -> {
                            // Extrapolates g() + (now − d()) × e(). Example: g()=5000, 250 ms
                            // since d(), e()=1.0 gives 5250. While buffering, g() is used
                            // unchanged.
                            val dt = SystemClock.elapsedRealtime() - playbackState.d()
                            (playbackState.g() + (dt * playbackState.e())).toLong()
                        }
                        else -> {
                            playbackState.g()
                        }
                    }
                    val currPosition = position.d()
                    // Skips writing a value equal to the current one.
                    if (currPosition == null || currPosition != progress) {
                        position.k(progress)
                    }
                }
                // Reschedules unconditionally, so each registerObservers call starts one loop;
                // calling it twice without unregistering runs two.
                schedulePositionUpdate()
            }
        }, 100)
    }

    fun observeMediaState(fragment: Fragment) {
        // Observers are added from the fragment lifecycle callback and removed from each view
        // lifecycle owner's callback. A null view owner gets no listener, and each new view owner
        // adds its own.
        fragment.lifecycle.a(object: e_2 {
            override fun b(owner: m) {
                registerObservers()

                fragment.viewLifecycleOwnerLiveData.g(fragment, t { viewLifecycleOwner ->
                    viewLifecycleOwner?.lifecycle?.a(object : e_2 {
                        override fun f(owner: m) {
                            unregisterObservers()
                        }})
                })
            }
        })
    }
}
