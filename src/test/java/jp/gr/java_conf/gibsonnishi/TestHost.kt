package jp.gr.java_conf.gibsonnishi

import android.content.pm.PackageManager
import android.os.Looper
import android.service.media.MediaBrowserService
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.gr.java_conf.gibsonnishi.service.MediaService
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** What the tests share: the app started as a user starts it, and waiting for its threads. */
object TestHost {
    /** Starts the app's launcher activity on the stand-in device, allowing its permission request. */
    fun startMain(grant: Boolean = true): ActivityController<MainActivity> {
        Host.install()
        Host.bindService(MediaService::class.java, MediaBrowserService.SERVICE_INTERFACE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(activity).lastRequestedPermission?.let {
            if (grant) shadowOf(activity.application).grantPermissions(*it.requestedPermissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { result })
        }
        idle()
        return controller
    }

    /** Runs the main looper's due work. */
    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the app's background threads and main looper run until [done] holds, or fails after [seconds]. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle(20)
        }
    }

    /** The visible texts under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
