/*
 * Keeps one process-wide connection to a media browser service and republishes the session's state
 * as LiveData for the UI. Constructing the object starts MediaBrowserCompat.connect(). When the
 * browser connects, ConnectionCallback creates the MediaControllerCompat and ControllerCallback,
 * which posts metadata, playback state, queue and repeat mode into their LiveData. While observers
 * are registered, changes to playbackState, nowPlaying and repeatMode are turned into the derived
 * fields, and a main-thread Handler polls the position every 100 ms. observeMediaState ties that
 * registration to a fragment's lifecycle.
 */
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
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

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

        fun getOrCreate(context: Context, serviceComponent: ComponentName): MediaSessionConnection {
            return _instance ?: synchronized(this) {
                _instance ?: MediaSessionConnection(context, serviceComponent).also {
                    _instance = it
                }
            }
        }
    }

    /**
     * postValue sets the value later on the main thread. Right after construction,
     * connected.value, like the other initial values below, can therefore still be null.
     */
    val connected = MutableLiveData<Boolean>().apply { postValue(false) }

    init {
        // Standalone flag that nothing keeps; only its initial value is set
        MutableLiveData<Boolean>().postValue(false)
    }

    val queue = MutableLiveData<List<MediaSessionCompat.QueueItem>>()
    val playbackState = MutableLiveData<@JvmSuppressWildcards PlaybackStateCompat>().apply { postValue(MediaSessionDefaults.playbackState) }
    val nowPlaying = MutableLiveData<@JvmSuppressWildcards MediaMetadataCompat>().apply { postValue(MediaSessionDefaults.metadata) }
    val repeatMode = MutableLiveData<Int>().apply { postValue(PlaybackStateCompat.REPEAT_MODE_NONE) }
    val position = MutableLiveData<Long>().apply { postValue(0) }
    val mediaInfo = MutableLiveData<NowPlayingMediaMetadata>()
    val playPauseIcon = MutableLiveData<Int>()
    val canSkipNext = MutableLiveData<Boolean>()
    val canSkipPrevious = MutableLiveData<Boolean>()
    val repeatIcon = MutableLiveData<Int>()

    /**
     * Declared before mediaBrowser because its value is passed to the browser's constructor; if it
     * were declared below, the browser would receive an uninitialized value. connect() is called
     * as soon as the browser is built.
     */
    private val connectionCallback = ConnectionCallback(context)
    val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(
            context,
            serviceComponent,
            connectionCallback,
            null
    ).apply { connect() }

    private lateinit var mediaController: MediaControllerCompat

    /**
     * Throws UninitializedPropertyAccessException until ConnectionCallback.onConnected has assigned
     * mediaController.
     */
    val transportControls: MediaControllerCompat.TransportControls get() = mediaController.transportControls

    /**
     * Both observers pass the changed value together with the other LiveData's current value. A
     * change to either one recomputes every derived field, with defaults used in place of nulls.
     */
    private val playbackStateObserver = Observer<PlaybackStateCompat> {
        updateMediaState(
                playbackState = it ?: MediaSessionDefaults.playbackState,
                metadata = nowPlaying.value ?: MediaSessionDefaults.metadata
        )
    }

    private val nowPlayingObserver = Observer<MediaMetadataCompat> {
        updateMediaState(
                playbackState = playbackState.value ?: MediaSessionDefaults.playbackState,
                metadata = it ?: MediaSessionDefaults.metadata
        )
    }

    /**
     * Maps the repeat mode to an icon. Any mode other than none, all or one, such as
     * REPEAT_MODE_GROUP, shows the off icon.
     */
    private val repeatModeObserver = Observer<Int> { mode ->
        Logger.verbose("repeat->$mode")
        repeatIcon.postValue(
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

    private inner class ConnectionCallback(private val context: Context): MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // connected becomes true only after mediaController is assigned, so once it reads
            // true, transportControls no longer throws.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(ControllerCallback())
            }
            connected.postValue(true)
        }

        override fun onConnectionFailed() {
            connected.postValue(false)
        }

        override fun onConnectionSuspended() {
            connected.postValue(false)
        }
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {
        /**
         * Null metadata and null state from the session are replaced by MediaSessionDefaults
         * values, so observers always receive a non-null value.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: MediaSessionDefaults.metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: MediaSessionDefaults.playbackState)
        }

        /**
         * The this@ qualifier is needed because the parameter shadows the queue property. A null
         * list becomes MediaSessionDefaults.queue.
         */
        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            this@MediaSessionConnection.queue.postValue(queue ?: MediaSessionDefaults.queue)
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            Logger.verbose("repeatMode:$repeatMode")
            this@MediaSessionConnection.repeatMode.postValue(repeatMode)

        }

        /**
         * Reuses the connection callback's onConnectionSuspended(), so connected drops to false here as well.
         */
        override fun onSessionDestroyed() {
            connectionCallback.onConnectionSuspended()
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
        }
    }

    /**
     * mediaInfo is posted only when the metadata has a nonzero duration. getLong returns 0 for a
     * missing key, so metadata without a duration leaves the previous mediaInfo in place.
     */
    private fun updateMediaState(playbackState: PlaybackStateCompat, metadata: MediaMetadataCompat) {
        if (metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) != 0L) {
            mediaInfo.postValue(NowPlayingMediaMetadata(
                    mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                    mediaUri = Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)),
                    title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.trim(),
                    subTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)?.trim(),
                    duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            ))
        }
        // Example: actions containing SKIP_TO_NEXT but not SKIP_TO_PREVIOUS give canSkipNext true
        // and canSkipPrevious false. PLAYING or BUFFERING shows the pause icon, and any other
        // state shows the play icon.
        canSkipNext.postValue((playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L)
        canSkipPrevious.postValue((playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L)
        playPauseIcon.postValue(
                if (playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                    R.drawable.exo_controls_pause
                } else {
                    R.drawable.exo_controls_play
                }
        )

    }

    /**
     * observeForever has to be called on the main thread. The observers stay attached until
     * unregisterObservers removes them, and this call also starts the position polling loop.
     */
    private fun registerObservers() {
        Logger.verbose("")
        playbackState.observeForever(playbackStateObserver)
        nowPlaying.observeForever(nowPlayingObserver)
        repeatMode.observeForever(repeatModeObserver)
        schedulePositionUpdate()
    }
    private fun unregisterObservers() {
        Logger.verbose("")
        // removeCallbacksAndMessages(null) drops every pending runnable on this handler, which is
        // the only thing that stops the self-rescheduling position loop.
        removePendingUpdates()
        playbackState.removeObserver(playbackStateObserver)
        nowPlaying.removeObserver(nowPlayingObserver)
        repeatMode.removeObserver(repeatModeObserver)
    }

    private val handler = Handler(Looper.getMainLooper())
    private fun removePendingUpdates() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun schedulePositionUpdate() {
        // Runs on the main looper 100 ms after being posted and re-posts itself on every run,
        // whatever the state, so polling continues until removePendingUpdates is called. The
        // position is updated only while playing or buffering.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val currState = playbackState.value
                if (currState?.state == PlaybackStateCompat.STATE_BUFFERING ||
                        currState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    val playbackState = playbackState.value
                    val progress = when {
                        playbackState == null -> {
                            0L
                        }
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING -> {
                            // Extrapolates position + (now − lastPositionUpdateTime) × playbackSpeed.
                            // Example: position 5000, 250 ms since the update, speed 1.0 gives 5250.
                            // While buffering, position is used unchanged.
                            val dt = SystemClock.elapsedRealtime() - playbackState.lastPositionUpdateTime
                            (playbackState.position + (dt * playbackState.playbackSpeed)).toLong()
                        }
                        else -> {
                            playbackState.position
                        }
                    }
                    val currPosition = position.value
                    // Posts only when the computed position differs from the current value, so
                    // observers are not notified on every tick while buffering leaves the position
                    // unchanged.
                    if (currPosition == null || currPosition != progress) {
                        position.postValue(progress)
                    }
                }
                schedulePositionUpdate()
            }
        }, 100)
    }

    /**
     * Observers are registered when the fragment reaches onCreate and removed when its view
     * lifecycle is destroyed. The view lifecycle is reached through viewLifecycleOwnerLiveData
     * because the view does not exist yet at onCreate.
     */
    fun observeMediaState(fragment: Fragment) {
        fragment.lifecycle.addObserver(object: DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                registerObservers()

                fragment.viewLifecycleOwnerLiveData.observe(fragment, Observer { viewLifecycleOwner ->
                    viewLifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            unregisterObservers()
                        }})
                })
            }
        })
    }
}
