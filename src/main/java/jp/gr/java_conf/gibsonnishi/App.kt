/*
 * Sets up the application process. MultiDex is installed as soon as the base context is attached.
 * Crash reporting, logger listeners and the log output are configured inside applicationInjector,
 * which DaggerApplication calls from its own onCreate, before the Dagger component is built from
 * this instance. The rest of onCreate, after super.onCreate, enables vector resources, initializes
 * banner ads and, on Android 8.0 and later, rebuilds the app's notification channels.
 */
package jp.gr.java_conf.gibsonnishi

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.android.AndroidInjector
import dagger.android.support.DaggerApplication
import jp.gr.java_conf.gibsonnishi.ads.BannerAdManager
import jp.gr.java_conf.gibsonnishi.di.DaggerAppComponent
import jp.gr.java_conf.gibsonnishi.helper.CrashReporter
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.log.ext.setForceLogListener
import jp.gr.java_conf.gibsonnishi.log.output.LogOutput
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.legacymove.MoveFilesNotification
import jp.gr.java_conf.gibsonnishi.notification.TransferNotifier
import jp.gr.java_conf.gibsonnishi.di.data.RecordingNotificationBuilder
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaNotificationBuilder

class App : DaggerApplication() {
    private fun enableCrashlytics() {
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(true)
        }
    }

    /**
     * Forced-log listener given to the logger; each message goes to CrashReporter at its level
     * under the tag "ForceLog".
     */
    private object ForceLog : (String, Int) -> Unit {
        override fun invoke(text: String, level: Int) {
            CrashReporter.log(level, "ForceLog", text)
        }
    }

    /**
     * Error counterpart of ForceLog, registered in the same setForceLogListener call.
     */
    private object ErrorLog : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            CrashReporter.recordException(throwable)
        }
    }

    private fun initSettings() {
        Logger.withTag(getString(R.string.app_name), enabled = false).let {
            it.setForceLogListener(ForceLog, ErrorLog)
        }

        LogOutput(context = this@App, enabled = false, dummy = false).apply {
            withName("app_setting")
            withName("TimeElapsed")
            withName("RecordingSetting")
        }.let {
            Logger.withOutput(it)
        }
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        // Collection is enabled first so that failures during logger setup or component building
        // can be reported.
        enableCrashlytics()

        initSettings()

        // The built component injects this App before it is returned to DaggerApplication.
        return DaggerAppComponent.builder().apply { setApplication(this@App) }.build().also {
            it.inject(this)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        BannerAdManager.initialize(this)

        Logger.verbose("""SDK_INT:${Build.VERSION.SDK_INT}""")

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Drop every existing channel, then register the current ones
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                notificationChannels.forEach {
                    deleteNotificationChannel(it.id)
                }

                // The four channels come from the recording, media, transfer and file-move
                // builders.
                createNotificationChannel(RecordingNotificationBuilder.createChannel(this@App))

                createNotificationChannel(MediaNotificationBuilder.createChannel(this@App))

                createNotificationChannel(TransferNotifier.createNotificationChannel(this@App))

                createNotificationChannel(MoveFilesNotification.createChannel(this@App))
            }
        }
    }
}
