/*
 * Keeps a recording in the foreground under notification id 10123, rebuilding the notification
 * from the injected recording controller's current state. onStartCommand refreshes the
 * notification for every intent, then dispatches pause, start, stop and update actions. The
 * controller's listener, set in onCreate and cleared in onDestroy, refreshes the notification on
 * pause or record changes and stops the service on error or when the recording finishes. A stop
 * request therefore ends the service at once only when no recording is active.
 */
package jp.gr.java_conf.gibsonnishi.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import dagger.android.DaggerService
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController
import jp.gr.java_conf.gibsonnishi.log.Logger

class RecordingService : DaggerService() {
    companion object {
        private fun updateFromListener(service: RecordingService) {
            service.updateNotification()
        }

        private fun stopFromListener(service: RecordingService) {
            service.stopService()
        }

        /**
         * Uses plain startService, which does not oblige the service to call startForeground,
         * though onStartCommand does so anyway.
         */
        fun requestNotificationUpdate(context: Context) {
            Logger.verbose("")
            Intent(context, RecordingService::class.java).apply {
                setPackage(context.packageName)
                action = "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_UPDATE"
            }.let {
                context.startService(it)
            }

        }

    }

    @Inject
    lateinit var recordingEngine: RecordingController

    @Inject
    lateinit var recordingNotificationUseCase: RecordingNotificationBuilder
    private lateinit var notificationManager: NotificationManagerCompat

    /**
     * Leaves the foreground keeping the notification, requests the stop, cancels id 10123, then
     * removes the foreground state with its notification.
     */
    private fun stopService() {
        stopForeground(false)
        stopSelf()
        notificationManager.cancel(10123)
        stopForeground(true)
    }

    private fun togglePause() {
        // Only RECORDING and PAUSED are flipped; in any other state the call just rebuilds the
        // notification.
        when (recordingEngine.getState()) {
            RecordingController.RecordingState.RECORDING -> {
                recordingEngine.pause()
            }
            RecordingController.RecordingState.PAUSED -> {
                recordingEngine.resume()
            }
            else -> {
            }
        }

        // Built after the toggle so the notification shows the new state, e.g. RECORDING has
        // already become PAUSED when the controller is read.
        val notification = recordingNotificationUseCase.buildNotification(recordingEngine)
        notificationManager.notify(10123, notification)
        startForeground(10123, notification)
    }

    private fun showStartNotification() {
        val notification = recordingNotificationUseCase.buildNotification(recordingEngine)
        notificationManager.notify(10123, notification)
        startForeground(10123, notification)
    }

    private fun stopRecording() {
        // An active recording is only asked to stop; the service itself stops when the listener
        // receives onFinished or onError.
        if (recordingEngine.isActive) {
            recordingEngine.stop()
        } else {
            stopService()
        }
    }

    private fun updateNotification() {
        val notification = recordingNotificationUseCase.buildNotification(recordingEngine)
        notificationManager.notify(10123, notification)
        startForeground(10123, notification)
    }

    override fun onCreate() {
        super.onCreate()

        notificationManager = NotificationManagerCompat.from(this)

        recordingEngine.setListener(object : RecordingController.RecordingListener() {
            override fun onError(code: Int) {
                stopFromListener(this@RecordingService)
            }

            // Only PAUSED and RECORDING refresh the notification; other states are just logged,
            // leaving the stop to onFinished or onError.
            override fun onStateChanged(state: RecordingController.RecordingState) {
                Logger.verbose("state:${state}")
                when(state) {
                    RecordingController.RecordingState.PAUSED,
                    RecordingController.RecordingState.RECORDING -> {
                        updateFromListener(this@RecordingService)
                    }
                    else -> {}
                }
            }

            override fun onFinished(uri: Uri?) {
                super.onFinished(uri)
                Logger.verbose("stop:$uri")
                stopFromListener(this@RecordingService)
            }
        })
    }

    override fun onDestroy() {
        Logger.verbose("")

        // Cleared so later controller callbacks no longer reach this destroyed instance.
        recordingEngine.setListener(null)

        super.onDestroy()
    }

    override fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
    ): Int {
        super.onStartCommand(intent, flags, startId)

        // Runs for every intent, including a null one, so startForeground is called before any
        // branch, even the one that stops.
        updateNotification()

        Logger.verbose("[onStartCommand] id $startId:$intent")
        Logger.verbose("engine=${recordingEngine}")

        when (intent?.action) {
            "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_PAUSE" -> {
                togglePause()
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_START" -> {
                showStartNotification()
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_STOP" -> {
                stopRecording()
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_RECODING_UPDATE" -> {
                updateNotification()
            }
            // A null intent or action stops the service; unlisted actions match no branch.
            null -> {
                stopService()
            }
        }

        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
