/*
 * Defines the notification channel and the notification shown during the legacy file move; tapping
 * the notification opens MainActivity. createChannel is static and returns a channel but does not
 * register it. On Android O and later the channel must be registered with NotificationManager
 * before buildNotification's result is posted, because both use the same CHANNEL_ID.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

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

import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity

class MoveFilesNotification(private val context: Context) {

    companion object {
        /**
         * A quiet channel: low importance, no vibration or lights, and private on the lock screen.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun createChannel(context: Context): NotificationChannel {
            val name = context.getString(R.string.notification_move_files)
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                enableVibration(false)
                enableLights(false)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            }
            return channel
        }

        /**
         * Must be the same in createChannel and buildNotification, or the notification is posted
         * to a channel that does not exist.
         */
        private const val CHANNEL_ID = "MoveFilesNotificationUseCase.channel_id"
    }

    private fun createPendingIntent(activityClass: Class<*>): PendingIntent {
        val intent = Intent(context, activityClass).apply {
            // SINGLE_TOP reuses MainActivity if it is already on top instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT updates one shared PendingIntent on each call
        // rather than creating another.
        return PendingIntent.getActivity(
            context, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun buildNotification(): Notification {
        return NotificationCompat.Builder(context, CHANNEL_ID).run {
            setSmallIcon(R.mipmap.icon_ram)
            setContentTitle(context.getString(R.string.legacy_files_title))
            setContentText(context.getString(R.string.legacy_files_status_message))
            setContentIntent(createPendingIntent(MainActivity::class.java))
            // Tapping the notification does not dismiss it.
            setAutoCancel(false)
            setColor(ContextCompat.getColor(context, R.color.indicator))
            build()
        }
    }
}
