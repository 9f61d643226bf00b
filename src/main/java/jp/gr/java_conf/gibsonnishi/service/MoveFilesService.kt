/*
 * Runs a legacy file move as a foreground service, driven by intents from the companion helpers
 * and dispatched in onStartCommand. A start shows the move notification under id 10126 and
 * subscribes to startMove on an IO thread. The mover's listener, set in onCreate and cleared in
 * onDestroy, stops the service, as does a force-stop intent. isRunning relies on the local
 * receiver registered for the service's lifetime.
 */
package jp.gr.java_conf.gibsonnishi.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import dagger.android.DaggerService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification
import jp.gr.java_conf.gibsonnishi.log.Logger

class MoveFilesService : DaggerService() {
    companion object {
        /**
         * Both the stop and the start requests go through startForegroundService, so on Android O
         * and later the service must enter the foreground after each of these intents.
         */
        fun stopMoveFiles(context: Context) {
            Logger.verbose("")
            Intent(context, MoveFilesService::class.java).apply {
                setPackage(context.packageName)
                action = "example.devhost.myvoicememo.service.ACTION_SERVICE_FORCE_STOP"
            }.let {
                ContextCompat.startForegroundService(context, it)
            }
        }

        fun startMoveFiles(context: Context) {
            Logger.verbose("")
            Intent(context, MoveFilesService::class.java).apply {
                setPackage(context.packageName)
                action = "example.devhost.myvoicememo.service.ACTION_SERVICE_START"
            }.let {
                ContextCompat.startForegroundService(context, it)
            }
        }

        fun startMoveFilesFromUri(context: Context, treeUri: Uri) {
            Logger.verbose("")
            // On API levels up to and including Q this throws IllegalAccessException before any
            // intent is sent, so only later releases reach the service with a tree URI.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                throw IllegalAccessException("Accessible on Android Q+")
            }
            Intent(context, MoveFilesService::class.java).apply {
                setPackage(context.packageName)
                action = "example.devhost.myvoicememo.service.ACTION_SERVICE_START_R"
                data = treeUri
            }.let {
                ContextCompat.startForegroundService(context, it)
            }
        }

        // True only while the service's receiver is registered, i.e. while the service runs
        fun isRunning(context: Context): Boolean {
            // sendBroadcast returns true when at least one registered receiver matches the action,
            // and the matching receiver exists only between onCreate and onDestroy.
            return LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("example.devhost.myvoicememo.IS_RUNNING"))
        }

        private fun stopFromListener(service: MoveFilesService) {
            service.stopService()
        }
    }

    @Inject
    lateinit var moveFilesNotificationUseCase: MoveFilesNotification
    @Inject
    lateinit var legacyDataUseCase: LegacyMover
    /**
     * Registered under the IS_RUNNING action in onCreate; its empty onReceive is enough, since
     * only its presence answers isRunning.
     */
    private val receiver = MoveFilesReceiver()
    private lateinit var notificationManager: NotificationManagerCompat
    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(applicationContext)
    }

    /**
     * Shows the notification before stopping because a start through startForegroundService must
     * be followed by startForeground, even for a stop request.
     */
    private fun stopWithNotification() {
        showForegroundNotification(moveFilesNotificationUseCase.buildNotification())
        stopService()
    }

    private fun startMoveFiles() {
        showForegroundNotification(moveFilesNotificationUseCase.buildNotification())

        // Runs startMove on an IO thread and delivers its Boolean on the main thread, where it is
        // only logged; the service stops through the listener, not through this subscription.
        legacyDataUseCase.startMove()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = LogResultFunction,
                        onError = LogErrorFunction
                )
    }

    /**
     * notify and startForeground share id 10126, so each call replaces the shown notification
     * instead of adding one.
     */
    private fun showForegroundNotification(notification: Notification) {
        notificationManager.notify(10126, notification)
        startForeground(10126, notification)
    }

    /**
     * Leaves the foreground keeping the notification, requests the stop, cancels id 10126, then
     * calls stopForeground(true) to drop any notification still tied to the foreground state.
     */
    private fun stopService() {
        stopForeground(false)
        stopSelf()
        notificationManager.cancel(10126)
        stopForeground(true)
    }

    override fun onCreate() {
        super.onCreate()

        localBroadcastManager.registerReceiver(
                receiver,
                IntentFilter("example.devhost.myvoicememo.IS_RUNNING")
        )

        notificationManager = NotificationManagerCompat.from(this)

        // The service finishes once the move reports an error or a result
        legacyDataUseCase.listener = object : LegacyMover.MoveListener {
            override fun onError(e: Throwable) {
                Logger.error("LegacyData service -> onError", e)
                stopFromListener(this@MoveFilesService)
            }

            override fun onProgress(num: Int) {
                Logger.verbose("result:$num")
                stopFromListener(this@MoveFilesService)
            }
        }

        Logger.verbose("")
    }

    override fun onDestroy() {
        Logger.verbose("")

        localBroadcastManager.unregisterReceiver(receiver)

        // Cleared so a callback that the injected mover delivers after destruction no longer
        // reaches this instance.
        legacyDataUseCase.listener = null

        // The int-flag overload exists from API N; the boolean form does the same removal on older
        // releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        super.onDestroy()
    }

    override fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
    ): Int {
        super.onStartCommand(intent, flags, startId)

        Logger.verbose("[onStartCommand] id $startId:$intent")

        when (intent?.action) {
            "example.devhost.myvoicememo.service.ACTION_SERVICE_START" -> {
                startMoveFiles()
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_START_R" -> {
                // A missing data URI stops the service instead of starting the move; the URI
                // itself is not passed on to startMoveFiles.
                if (intent?.data != null) {
                    startMoveFiles()
                } else {
                    stopService()
                }
            }
            "example.devhost.myvoicememo.service.ACTION_SERVICE_FORCE_STOP" -> {
                stopWithNotification()
            }
            // A null intent or action stops the service; an intent with any other action matches
            // no branch and leaves the service as it is.
            null -> {
                stopService()
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are pending.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
