/*
 * Helpers shared by the Robolectric tests. `startMain` installs Host's volumes and MediaStore,
 * binds `MediaService` and launches `MainActivity`, answering its permission request. `idle` and
 * `waitUntil` advance the main looper, and `waitUntil` also gives background threads real time.
 * `texts` reads a view tree as the user sees it, and `addRecording` puts a finished WAV into
 * MediaStore. `startMain` must come first in a test, since `addRecording` and the rest need the
 * volumes and provider it installs; each start replaces `mediaService`.
 */
package jp.gr.java_conf.gibsonnishi

import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.service.media.MediaBrowserService
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.MediaService
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection
import jp.gr.java_conf.gibsonnishi.config.model.BottomActionModeItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** What the tests share: the app started as a user starts it, and waiting for its threads. */
object TestHost {
    /** The media service the last start bound. */
    lateinit var mediaService: MediaService

    /**
     * Starts the app's launcher activity on the stand-in device, allowing its permission request.
     * [before] runs once the device stand-ins are in place, e.g. to put data on the device.
     */
    fun startMain(grant: Boolean = true, before: () -> Unit = {}): ActivityController<MainActivity> {
        // Install comes before `before()`, so data that `before` puts on the device lands on fresh
        // volumes and the new provider.
        Host.install()
        // Each test is a new process: the session connection the last one kept is dropped.
        ReflectionHelpers.setStaticField(MediaSessionConnection::class.java, "_instance", null)
        before()
        // The service is bound before the activity is built, so a bind to `MediaBrowserService`
        // made during setup is handed this service's binder.
        mediaService = Host.bindService(MediaService::class.java, MediaBrowserService.SERVICE_INTERFACE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Robolectric only records a permission request. When there is one, the permissions are
        // granted in the shadow application (when `grant` is set) and `onRequestPermissionsResult`
        // is called with every result granted, or every one denied; with no request nothing
        // happens.
        shadowOf(activity).lastRequestedPermission?.let {
            if (grant) shadowOf(activity.application).grantPermissions(*it.requestedPermissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { result })
        }
        // Runs work the permission result posted before the test goes on.
        idle()
        return controller
    }

    /** Runs the main looper's due work. */
    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the app's background threads and main looper run until [done] holds, or fails after [seconds]. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        // The deadline is in wall time. Each round sleeps 20 ms of real time so background threads
        // progress, then moves the looper clock 20 ms. `done` is checked first, so a condition
        // already true returns at once, and a timeout throws `IllegalStateException`.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle(20)
        }
    }

    /** The visible texts under [view]. */
    fun texts(view: View): List<String> = when {
        // `isShown` is false when the view or any ancestor is not visible, so hidden subtrees give
        // nothing. Groups are walked depth-first in child order. Buttons are TextViews, so their
        // labels count, while empty texts are skipped.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Saves a recording as the app does: a pending MediaStore row in the app's folder
     * (Music/myVoiceMemo/WAV/), its WAV file written through the provider (8 kHz mono 16-bit
     * silence of [millis] ms), then the row published, its file dated [modified] (epoch ms).
     * [volume] is a MediaStore volume name.
     */
    fun addRecording(name: String, millis: Int = 2000, volume: String = MediaStore.VOLUME_EXTERNAL_PRIMARY, modified: Long = System.currentTimeMillis()): Uri {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = resolver.insert(MediaStore.Audio.Media.getContentUri(volume), ContentValues().apply {
            put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/myVoiceMemo/WAV/")
            put(MediaStore.Audio.Media.DISPLAY_NAME, name)
            put(MediaStore.Audio.Media.MIME_TYPE, WavFormat.wavMimeType)
            // The pending flag keeps the row unpublished while its file is written.
            put(MediaStore.Audio.Media.IS_PENDING, 1)
        })!!
        // 8000 samples a second at 2 bytes each is 16 bytes per ms. The default 2000 ms gives
        // 32,000 data bytes, a 32,044-byte file with the header, which `TransferTest` checks.
        val data = 16 * millis
        val wav = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // The header holds RIFF size 36+data, a 16-byte fmt chunk, PCM format 1, 1 channel, 8000
        // Hz, byte rate 16000, block align 2, 16 bits and the data size. `allocate` leaves the
        // data bytes zero, hence silence.
        wav.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data)
        resolver.openOutputStream(uri)!!.use { it.write(wav.array()) }
        // The DATA column gives the file's path, whose date is set while the row is still pending.
        resolver.query(uri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)!!.use {
            it.moveToFirst()
            java.io.File(it.getString(0)).setLastModified(modified)
        }
        resolver.update(uri, ContentValues().apply { put(MediaStore.Audio.Media.IS_PENDING, 0) }, null, null)
        return uri
    }

    /** Taps the item [id] (e.g. R.id.action_play) of the list screen's bottom bar. */
    fun clickBottomBarItem(activity: FragmentActivity, id: Int) {
        val bar = activity.findViewById<ViewGroup>(R.id.bottom_navigation)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { (it.tag as BottomActionModeItem).id == id }.performClick()
        idle()
    }

    /** Opens the recordings list as a user does: the recording screen's bottom toolbar. */
    fun openMediaList(activity: FragmentActivity) {
        activity.findViewById<View>(R.id.bottom_tool_bar).performClick()
        idle()
    }
}
