/*
 * Builds the media-style notification for a session from its token alone. buildNotification opens
 * a MediaControllerCompat on the token and reads the current metadata and playback state. It then
 * adds previous, play or pause, and next buttons only for what that state allows, and each button
 * fires a media-button PendingIntent built once at construction. The builder posts to CHANNEL_ID,
 * so on Android O and later the channel from createChannel has to be registered with
 * NotificationManager before the notification can appear. Nothing is cached from the session, so
 * call buildNotification again after each metadata or state change to refresh the buttons and
 * text.
 */
package jp.gr.java_conf.gibsonnishi.usecases.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.R

import jp.gr.java_conf.gibsonnishi.helper.BitmapLoader

class MediaNotificationBuilder(private val context: Context) {

    /**
     * The channel has low importance with vibration and lights turned off, so playback
     * notifications and their updates make no sound. The channel's lock screen visibility is
     * private, while each notification built below asks for public.
     */
    companion object ChannelFactory {
        private const val CHANNEL_ID = "MediaNotificationUseCase.channel_id"

        @RequiresApi(Build.VERSION_CODES.O)
        fun createChannel(context: Context): NotificationChannel {
            // Create notification channel
            val name = context.getString(jp.gr.java_conf.gibsonnishi.myvoicememo.R.string.notification_play_text)
            val channelId = CHANNEL_ID

            val importance = NotificationManager.IMPORTANCE_LOW

            return  NotificationChannel(channelId, name, importance).apply {
                enableVibration(false)
                enableLights(false)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
        }
    }

    /**
     * The four actions and the stop intent are built once per builder. Each PendingIntent delivers
     * the given PlaybackStateCompat action as a media button event through MediaButtonReceiver,
     * for the media session to handle.
     */
    private val previousAction = NotificationCompat.Action(
            R.drawable.exo_controls_previous,
            context.getString(jp.gr.java_conf.gibsonnishi.myvoicememo.R.string.rating_btn_later),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))

    private val playAction = NotificationCompat.Action(
            R.drawable.exo_controls_play,
            context.getString(jp.gr.java_conf.gibsonnishi.myvoicememo.R.string.notification_play_text),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                    PlaybackStateCompat.ACTION_PLAY))

    private val pauseAction = NotificationCompat.Action(
            R.drawable.exo_controls_pause,
            context.getString(jp.gr.java_conf.gibsonnishi.myvoicememo.R.string.notification_pause_text),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                    PlaybackStateCompat.ACTION_PAUSE))

    private val nextAction = NotificationCompat.Action(
            R.drawable.exo_controls_next,
            context.getString(jp.gr.java_conf.gibsonnishi.myvoicememo.R.string.rating_btn_later),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT))

    /**
     * Used both as the MediaStyle cancel button and as the delete intent, so dismissing the
     * notification asks the session to stop.
     */
    private val stopIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(context,
            PlaybackStateCompat.ACTION_STOP)


    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {

        val mediaControllerCompat = MediaControllerCompat(context, sessionToken)
        val mediaMetadata = mediaControllerCompat.metadata
        val mediaDescriotion = mediaMetadata.description
        val playbackState = mediaControllerCompat.playbackState

        // Index of the play or pause button in the action list, shown in the compact view. It is 0
        // when no previous button is added and 1 when one is, because previous is always added
        // first.
        var playPauseIndex = 0
        val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {

            // actions is a bit mask of supported actions, and the infix and is applied before !=.
            // Example: actions = SKIP_TO_PREVIOUS | SKIP_TO_NEXT in state PLAYING gives previous,
            // pause and next, with playPauseIndex 1.
            if (playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
                playPauseIndex += 1
                addAction(previousAction)
            }

            when(playbackState.state) {
                PlaybackStateCompat.STATE_PLAYING,
                PlaybackStateCompat.STATE_BUFFERING -> {
                    addAction(pauseAction)
                }
                else -> {
                    // && binds before ||, so play is shown when ACTION_PLAY is supported, or when
                    // ACTION_PLAY_PAUSE is supported and the state is paused. Otherwise no middle
                    // button is added.
                    if (playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
                            playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
                                    playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                        addAction(playAction)
                    }
                }
            }

            if (playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
                addAction(nextAction)
            }

        }

        val mediaSytle = androidx.media.app.NotificationCompat.MediaStyle()
                .setCancelButtonIntent(stopIntent)
                .setMediaSession(sessionToken)
                .setShowActionsInCompactView(playPauseIndex)
                .setShowCancelButton(true)

        // setOnlyAlertOnce keeps a re-posted update of this notification from alerting again. The
        // title and text come from the metadata description.
        builder
                .setContentIntent(mediaControllerCompat.sessionActivity)
                .setContentText(mediaDescriotion.subtitle)
                .setContentTitle(mediaDescriotion.title)
                .setDeleteIntent(stopIntent)
                .setLargeIcon(BitmapLoader.loadThumbnail(context, mediaDescriotion))
                .setOnlyAlertOnce(true)
                .setSmallIcon(jp.gr.java_conf.gibsonnishi.myvoicememo.R.mipmap.stat_notify_rec)
                .setStyle(mediaSytle)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        return builder.build()
    }
}
