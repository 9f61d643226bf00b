/*
 * Builds the transfer-progress notification and the notification channel it is shown on. Both use
 * the same literal channel ID, so changing one without the other detaches notifications from their
 * channel. The caller builds and registers the channel through the companion function on API 26
 * and later, and posts each notification from buildNotification.
 */
package jp.gr.java_conf.gibsonnishi.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity

/**
 * 転送通知のビルダー。
 */
class TransferNotifier(private val appContext: Context) {

    /**
     * The title always comes from a string resource. Only the text varies, set from message.
     */
    fun buildNotification(message: String): Notification {
        val builder = NotificationCompat.Builder(appContext, "TransferNotificationUseCase.channel_id").apply {
            setSmallIcon(getSmallIcon())
            setContentTitle(appContext.getString(R.string.transfer_progress_title))
            setContentText(message)
            // Tapping the notification opens MainActivity. With auto-cancel off, the notification
            // stays after the tap.
            setContentIntent(createActivityIntent(MainActivity::class.java))
            setAutoCancel(false)
            setColor(ContextCompat.getColor(appContext, R.color.primary))
        }
        return builder.build()
    }

    private fun createActivityIntent(cls: Class<*>): PendingIntent {
        val intent = Intent(appContext, cls).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
        // notification and replaces its extras.
        return PendingIntent.getActivity(
            appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun getSmallIcon(): Int = R.mipmap.icon_sd

    companion object {
        /**
         * NotificationChannel exists only from API 26. This function only creates the channel, so
         * registering it with NotificationManager is the caller's job.
         */
        @RequiresApi(api = 26)
        fun createNotificationChannel(context: Context): NotificationChannel {
            val name = context.getString(R.string.transfer_progress_text)
            return NotificationChannel(
                "TransferNotificationUseCase.channel_id", name, NotificationManager.IMPORTANCE_LOW
            ).apply {
                enableVibration(false)
                enableLights(false)
                // Private visibility hides the notification's content on a secure lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
        }
    }
}
