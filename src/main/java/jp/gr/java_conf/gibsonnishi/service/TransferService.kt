/*
 * Shows an SD card transfer as a foreground notification under id 10126 and stops itself when the
 * transfer's running state changes. onCreate installs a listener on the injected mover that
 * replaces the notification with each progress update and stops the service on a running-state
 * change; onDestroy removes it. onStartCommand maps cancel, notify and recover-delete actions to
 * cancelTransfer or a fixed-message notification.
 */
package jp.gr.java_conf.gibsonnishi.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import dagger.android.DaggerService
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.entity.TransferEntity
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier

class TransferService : DaggerService() {
    @Inject
    lateinit var transferUseCase: SdCardMover
    @Inject
    lateinit var transferNotificationUseCase: TransferNotifier
    private lateinit var notificationManager: NotificationManagerCompat

    override fun onCreate() {
        super.onCreate()

        notificationManager = NotificationManagerCompat.from(this)

        transferUseCase.setListener(object : SdCardMover.SdMoveListener() {
            // Each progress report calls startForeground again with the same id, which replaces
            // the shown notification with the entity's progress state.
            override fun onProgress(progressEntity: TransferEntity) {
                startForeground(
                        10126,
                        transferNotificationUseCase.buildNotification(
                                progressEntity.getProgressState()
                        )
                )
            }

            override fun onRunningChanged(isRunning: Boolean) {
                // Stops whatever the value of isRunning, so a change to running ends the service
                // too.
                stopFromListener(this@TransferService)
            }
        })

    }

    override fun onDestroy() {

        transferUseCase.setListener(null)

        // Removes the foreground notification whenever the service is destroyed.
        stopForeground(true)

        super.onDestroy()
    }

    override fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
    ): Int {

        Logger.verbose("[onStartCommand] id $startId:$intent")

        // Unlisted actions match no branch; a null intent or action stops the service.
        when (intent?.action) {
            "example.devhost.myvoicememo.service.ACTION_SERVICE_TRANSFER_CANCEL" -> {
                cancelTransfer()
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_TRANSFER_NOTIFY" -> {
                showNotifyNotification()
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_TRANSFER_NOTIFY_RECOVER_DELETE" -> {
                showRecoverDeleteNotification()
            }
            null -> {
                stopService()
            }
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it unless start
        // intents are pending.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun cancelTransfer() {
        // When a transfer runs, the service stays up after checkRunningState; its stop is left to
        // the listener's onRunningChanged.
        if (transferUseCase.isRunning()) {
            transferUseCase.checkRunningState()
        } else {
            stopService()
        }
    }

    /**
     * Leaves the foreground keeping the notification, requests the stop, cancels id 10126, then
     * drops the foreground state.
     */
    private fun stopService() {
        stopForeground(false)
        stopSelf()
        notificationManager.cancel(10126)
        stopForeground(true)
    }

    private fun showRecoverDeleteNotification() {
        val message = getString(R.string.transfer_organized)
        startForeground(
                10126,
                transferNotificationUseCase.buildNotification(
                        message
                )
        )
    }

    private fun showNotifyNotification() {
        val message = getString(R.string.transfer_prepare)
        startForeground(
                10126,
                transferNotificationUseCase.buildNotification(
                        message
                )
        )
    }

    companion object {
        private fun stopFromListener(service: TransferService) {
            service.stopService()
        }

        /**
         * Uses plain startService; the notify action then makes the service call startForeground
         * with the prepare message.
         */
        fun startTransferNotify(context: Context) {
            Logger.verbose("")
            Intent(context, TransferService::class.java).apply {
                setPackage(context.packageName)
                action = "example.devhost.myvoicememo.service.ACTION_SERVICE_TRANSFER_NOTIFY"
            }.let {
                context.startService(it)
            }
        }
    }
}
