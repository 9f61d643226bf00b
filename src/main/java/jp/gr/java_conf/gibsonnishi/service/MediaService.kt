/*
 * Runs ExoPlayer playback behind a media session and offers that session to media browser clients.
 * onCreate builds the session first, then a controller and the noisy-audio receiver on it, and a
 * MediaSessionConnector that joins the player, playback preparer and queue navigator to the
 * session. Player changes reach the session through the connector, and ControllerCallback reacts
 * to them by posting the notification, entering or leaving the foreground and registering the
 * receiver. The foreground flag is shared by that callback and onDestroy. The service stops itself
 * when the player ends or goes idle, when the session state becomes none, stopped or error while
 * in the foreground, or after an "action_stop" intent.
 */
package jp.gr.java_conf.gibsonnishi.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaNotificationBuilder
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaPlaybackPreparer

class MediaService : MediaBrowserServiceCompat() {

    private lateinit var notificationBuilder: MediaNotificationBuilder
    private lateinit var notificationManager: NotificationManagerCompat
    /**
     * True between startForeground and the next demotion; ControllerCallback sets and clears it,
     * and onDestroy reads it to choose between stopForeground(true) and cancelling the
     * notification.
     */
    private var foreground: Boolean = false
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaController: MediaControllerCompat
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver

    /**
     * Passed with handleAudioFocus set to true, so the player requests and gives up audio focus
     * itself.
     */
    private val audioAttributes = AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
    /**
     * Created on first access, which is in onCreate when the preparer and connector receive it;
     * onDestroy releases it.
     */
    private val player by lazy {
        ExoPlayer.Builder(this).build().apply {
            setAudioAttributes(audioAttributes, true)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            error?.message?.let {
                Logger.info(it)
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.verbose("state:$playbackState")
            // Ended or idle means nothing is left to play, for example after player.stop() from
            // onStartCommand or onTaskRemoved, so the service stops and drops its notification.
            if ((playbackState == Player.STATE_ENDED) || (playbackState == Player.STATE_IDLE)) {
                stopSelf()
                stopForegroundNotification()
            }
        }
    }

    /**
     * Pauses playback through the session's own transport controls when the system reports that
     * audio is about to become noisy, such as headphones being unplugged.
     */
    private class BecomingNoisyReceiver(private val context: Context,
                                        sessionToken: MediaSessionCompat.Token
    ) : BroadcastReceiver() {

        private val intentFilter =
                IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        private val mediaController = MediaControllerCompat(context, sessionToken)
        /**
         * Keeps register and unregister idempotent; unregisterReceiver throws
         * IllegalArgumentException for a receiver that is not registered.
         */
        private var registered = false

        fun register() {
            if (!registered) {
                context.registerReceiver(this, intentFilter)
                registered = true
            }
        }

        fun unregister() {
            if (registered) {
                context.unregisterReceiver(this)
                registered = false
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                mediaController.transportControls.pause()
            }
        }

    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {

        /**
         * A null notification means there is nothing to show: either the session has no metadata
         * yet or its state is NONE.
         */
        private fun updateNotification(state: PlaybackStateCompat) {
            val notification: Notification? =
                    if (mediaController?.metadata == null ||
                            state.state == PlaybackStateCompat.STATE_NONE) {
                        null
                    } else {
                        notificationBuilder.buildNotification(mediaSession.sessionToken)
                    }

            // Playing and buffering both count as active, so the receiver is registered, the
            // notification is posted under id 45924, and on the first active state the service is
            // started and promoted with that same id.
            when (state.state) {
                PlaybackStateCompat.STATE_PLAYING,
                PlaybackStateCompat.STATE_BUFFERING -> {
                    becomingNoisyReceiver.register()
                    if (notification != null) {
                        notificationManager.notify(45924, notification)
                        if (!foreground) {
                            // Starting the service, not only binding to it, lets it keep running
                            // after clients unbind.
                            ContextCompat.startForegroundService(applicationContext,
                                    Intent(applicationContext, this@MediaService::class.java))
                            startForeground(45924, notification)
                            foreground = true
                        }

                    }
                }
                else -> {
                    // Every other state unregisters the receiver. All further work happens only if
                    // the service was in the foreground; otherwise a paused notification stays as
                    // last posted.
                    becomingNoisyReceiver.unregister()
                    if (foreground) {
                        // false keeps the notification on screen while the service leaves the
                        // foreground, so it can be reposted or removed below.
                        stopForeground(false)
                        foreground = false
                        Logger.verbose("state service:${state.state}")
                        if (notification != null) {
                            notificationManager.notify(45924, notification)
                        } else {
                            stopForegroundNotification()
                        }
                        if (state.state == PlaybackStateCompat.STATE_NONE) {
                            Logger.verbose("state none")
                            stopSelf()
                            stopForegroundNotification()
                        }
                        if (state.state == PlaybackStateCompat.STATE_STOPPED) {
                            Logger.verbose("state stopped")
                            stopSelf()
                            stopForegroundNotification()
                        }
                        if (state.state == PlaybackStateCompat.STATE_ERROR) {
                            Logger.verbose("state error")
                            stopSelf()
                            notificationManager.cancel(45924)
                            stopForegroundNotification()
                        }
                    }
                }
            }
        }

        /**
         * Reuses the current playback state to rebuild the notification; when the controller has
         * no state yet, nothing happens.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            mediaController.playbackState?.let {
                updateNotification(it)
            }

        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let {
                updateNotification(it)
            }
        }
    }

    /**
     * Takes each queue item's description from the tag of its timeline window; the cast throws if
     * a tag is null or of another type.
     */
    private class QueueNavigator(mediaSession: MediaSessionCompat) :
            TimelineQueueNavigator(mediaSession) {

        /**
         * One Window instance is reused, since getWindow fills in the object it is given.
         */
        private val window = Timeline.Window()
        override fun getMediaDescription(player: Player,
                                         windowIndex: Int): MediaDescriptionCompat {
            return player.currentTimeline.getWindow(windowIndex, window).tag
                    as MediaDescriptionCompat
        }
    }

    /**
     * Every caller is accepted and gets the same root id with no extras.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        Logger.verbose("Connected from pkg:$clientPackageName uid:$clientUid")
        return BrowserRoot("app-media-root", null)
    }

    override fun onLoadChildren(parentId: String,
                                result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
    }

    override fun onLoadChildren(parentId: String,
                                result: Result<MutableList<MediaBrowserCompat.MediaItem>>,
                                options: Bundle) {
    }

    /**
     * The session must exist before its token is published and before the controller, receiver and
     * connector are built on it.
     */
    override fun onCreate() {
        super.onCreate()
        // If no launch intent exists, pi stays null and no session activity is set.
        val activityIntent = packageManager?.getLaunchIntentForPackage(packageName)
        val pi = activityIntent?.let {
            PendingIntent.getActivity(this, 0, it, 0)
        }
        mediaSession = MediaSessionCompat(baseContext, "session_tag").apply {
            setSessionActivity(pi)
            isActive = true
        }
        sessionToken = mediaSession.sessionToken
        mediaController = MediaControllerCompat(this@MediaService, mediaSession).apply {
            registerCallback(ControllerCallback())
        }

        notificationBuilder = MediaNotificationBuilder(this)
        notificationManager = NotificationManagerCompat.from(this)

        becomingNoisyReceiver = BecomingNoisyReceiver(this, mediaSession.sessionToken)

        // The connector passes session commands to the player and publishes player state and
        // metadata to the session, which is what fires ControllerCallback.
        val mediaSessionConnector = MediaSessionConnector(mediaSession)
        val userAgent = Util.getUserAgent(this, "my_voice.next")
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent, null)
        val playbackPreparer = MediaPlaybackPreparer(this, player, dataSourceFactory)
        mediaSessionConnector.setPlayer(player)
        mediaSessionConnector.setPlaybackPreparer(playbackPreparer)
        mediaSessionConnector.setQueueNavigator(QueueNavigator(mediaSession))

        player.addListener(playerListener)
    }

    /**
     * The session is released before the player. The notification is removed through
     * stopForeground(true) while in the foreground, or else cancelled by its id.
     */
    override fun onDestroy() {
        Logger.verbose("")
        mediaSession.run {
            isActive = false
            release()
        }
        player.removeListener(playerListener)
        player.release()

        if (foreground) {
            stopForeground(true)
        } else {
            notificationManager.cancel(45924)
        }
        super.onDestroy()
    }

    /**
     * Only "action_stop" does anything. The player goes idle, and playerListener then stops the
     * service. START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action?.let {
            if (it == "action_stop") {
                player.stop()
                Logger.verbose("stop")
            }
        }
        return Service.START_NOT_STICKY
    }

    /**
     * When the app's task is removed, playback continues only while playing or buffering; any
     * other state, or no state at all, stops the player.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        mediaController.playbackState?.let {
            if ((it.state != PlaybackStateCompat.STATE_BUFFERING) && (it.state != PlaybackStateCompat.STATE_PLAYING)) {
                player.stop()
            }
        } ?: run {
            player.stop()
        }
    }

    /**
     * Leaves the foreground and removes the notification together.
     */
    private fun stopForegroundNotification() {
        stopForeground(true)
    }

}
