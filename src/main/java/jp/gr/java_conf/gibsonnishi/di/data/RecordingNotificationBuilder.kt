/*
 * Builds the ongoing notification shown while recording. It has buttons that send pause and stop
 * commands to RecordingService, and tapping it opens MainActivity. createChannel defines a
 * low-importance channel on Android O and later, and buildNotification posts to that same channel
 * id, so the channel must be registered with the NotificationManager before the notification
 * appears there. The buttons depend on the RecordingController state read at build time, so the
 * notification has to be rebuilt to show a pause or resume.
 */
package jp.gr.java_conf.gibsonnishi.di.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.RecordingService
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity

class RecordingNotificationBuilder(private val context: Context) {

    companion object {
        /**
         * This channel id string must match the one passed to NotificationCompat.Builder in
         * buildNotification, or the notification has no channel on API 26 and later.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        fun createChannel(context: Context): NotificationChannel {
            val name = context.getString(R.string.notification_rec_text)
            val channel = NotificationChannel(
                    "RecordingNotificationUseCase.channel_id",
                    name, NotificationManager.IMPORTANCE_LOW
            )
            // Vibration and lights are off, and the lock screen shows only a redacted version of
            // the notification.
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            return channel
        }
    }

    private fun createPauseIntent(): PendingIntent {
        val intent = Intent(context, RecordingService::class.java)
        // Setting the package keeps the intent aimed at this app.
        intent.setPackage(context.packageName)
        intent.action = "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_PAUSE"

        // Pause and stop both use request code 0, but their actions differ, so the system treats
        // them as two separate PendingIntents and neither replaces the other.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createActivityIntent(activityClass: Class<*>): PendingIntent {
        val intent = Intent(context, activityClass)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a notification,
        // outside any existing task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createStopIntent(): PendingIntent {
        val intent = Intent(context, RecordingService::class.java)
        intent.setPackage(context.packageName)
        intent.action = "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_STOP"

        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun buildNotification(recordingEngine: RecordingController): Notification {
        val builder = NotificationCompat.Builder(context, "RecordingNotificationUseCase.channel_id")
        builder.setSmallIcon(getIconResId())
        builder.setContentTitle(recordingEngine.filePath)
        builder.setContentText(context.getString(
                R.string.notification_format_text, WavFormat.codecName))

        builder.setSubText(context.getString(R.string.notification_return_text))

        builder.setContentIntent(createActivityIntent(MainActivity::class.java))
        // Auto-cancel is off, so tapping the notification opens the app without dismissing it.
        builder.setAutoCancel(false)
        builder.setColor(ContextCompat.getColor(context, R.color.red))


        // 一時停止中なら再開ボタン、それ以外は一時停止ボタンを追加
        if (recordingEngine.getState() == RecordingController.RecordingState.PAUSED) {
            // In the paused state the first button is labelled resume, yet it sends the same pause
            // action as the pause button, so RecordingService receives one action for both.
            builder.addAction(
                    R.mipmap.ic_media_rec,
                    context.getString(R.string.notification_rec_resume_text),
                    createPauseIntent()
            )
        } else {
            builder.addAction(
                    com.google.android.exoplayer2.R.drawable.exo_notification_pause,
                    context.getString(R.string.notification_pause_text),
                    createPauseIntent()
            )
        }

        // 停止ボタンを追加
        builder.addAction(
                com.google.android.exoplayer2.R.drawable.exo_notification_stop,
                context.getString(R.string.notification_stop_text),
                createStopIntent()
        )

        return builder.build()
    }

    private fun getIconResId(): Int = R.mipmap.stat_notify_rec

}
