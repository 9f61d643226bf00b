/*
 * Drives the move of recordings from the old myVoiceMemo folder into Music/myVoiceMemo/WAV end to
 * end under Robolectric. Each test seeds MediaStore rows and files before the app starts, then
 * either answers the warning dialog or opens settings. startMove then opens the move screen,
 * clicks start and runs MoveFilesService from the intent the app sent. Tests wait for the move
 * screen to finish, bring the first screen back, and check the files and the message it shows.
 * assertStopped finally confirms the service ended itself.
 */
package jp.gr.java_conf.gibsonnishi

import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.database.ContentObserver
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.MoveFilesService
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.util.concurrent.CountDownLatch

/** Moving recordings left in the old folder (<volume>/myVoiceMemo) into the app's folder. */
@RunWith(RobolectricTestRunner::class)
class LegacyMoveTest {
    /**
     * A getter, so each use reads the current application instead of one captured when the test
     * object was made.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Relative to a volume root; the checks join it to Host.primary or Host.sdCard.
     */
    private val newDir = "Music/myVoiceMemo/WAV"

    /** A recording an older version left in the old folder of [volume], as MediaStore holds it. */
    private fun addLegacyRecording(root: File, volume: String, name: String, owner: String? = null): File {
        val file = File(root, "myVoiceMemo/$name")
        file.parentFile!!.mkdirs()
        // 10_000 bytes whose values count 0 to 255 and then wrap. The tests compare this length
        // after the move, e.g. 10_000 against a 20_000-byte leftover.
        file.writeBytes(ByteArray(10_000) { it.toByte() })
        context.contentResolver.insert(MediaStore.Audio.Media.getContentUri(volume), ContentValues().apply {
            // DATA points at the real file under root, so a reader of the row can reach the bytes.
            // RELATIVE_PATH places the row in the old folder.
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.Audio.Media.RELATIVE_PATH, "myVoiceMemo/")
            put(MediaStore.Audio.Media.DISPLAY_NAME, name)
            put(MediaStore.Audio.Media.MIME_TYPE, WavFormat.wavMimeType)
            // Set only when the test wants the row owned by another package; otherwise the column
            // is left out.
            owner?.let { put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, it) }
        })
        return file
    }

    private fun texts(activity: Activity) = TestHost.texts(activity.window.decorView)

    /**
     * Goes from [from] (which stops) to the screen it asked for, clicks its start button and runs
     * the service it starts, as Android would.
     */
    private fun startMove(from: ActivityController<*>): Pair<LegacyFilesActivity, ServiceController<MoveFilesService>> {
        val intent = shadowOf(from.get()).nextStartedActivity
        // The first screen is paused and stopped, as it would be when the new screen covers it.
        from.pause().stop()
        val screen = Robolectric.buildActivity(LegacyFilesActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.btn_start).performClick()
        // Idling lets the work the click posted run before the fragment and the started service
        // are looked up.
        TestHost.idle()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("MoveStatusFragment"))
        // The sequence ends only at null, so each call consumes one started-service intent, and
        // the last one for MoveFilesService is kept. If none was started, last throws
        // NoSuchElementException and the test fails.
        val start = generateSequence { shadowOf(context).nextStartedService }.last { it.component?.className == MoveFilesService::class.java.name }
        // Robolectric does not run services on its own, so the service is created and given its
        // start command here with startId 1.
        return screen to Robolectric.buildService(MoveFilesService::class.java, start).create().startCommand(0, 1)
    }

    /** The service has stopped itself; Android then destroys it. */
    private fun assertStopped(service: ServiceController<MoveFilesService>) {
        TestHost.waitUntil { shadowOf(service.get()).isStoppedBySelf }
        // The controller ends a service only when told, so onDestroy would otherwise never run.
        service.destroy()
    }

    @Test
    fun moveRelocatesLegacyRecordings() {
        lateinit var old: List<File>
        val start = TestHost.startMain {
            // One recording on each volume; the SD card's MediaStore volume name is the lowercased
            // Host.SD_UUID.
            old = listOf(addLegacyRecording(Host.primary, MediaStore.VOLUME_EXTERNAL_PRIMARY, "old1.wav"),
                    addLegacyRecording(Host.sdCard, Host.SD_UUID.lowercase(), "old2.wav"))
            // A move stopped mid-copy left a pending old1.wav in the new folder, longer than the recording.
            context.contentResolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), ContentValues().apply {
                put(MediaStore.Audio.Media.RELATIVE_PATH, "$newDir/")
                put(MediaStore.Audio.Media.DISPLAY_NAME, "old1.wav")
                put(MediaStore.Audio.Media.MIME_TYPE, WavFormat.wavMimeType)
                // IS_PENDING 1 with a 20_000-byte file under the same name gives the move a clash
                // it must overwrite. The 10_000 checked below shows the recording won.
                put(MediaStore.Audio.Media.IS_PENDING, 1)
            })
            File(Host.primary, "$newDir/old1.wav").writeBytes(ByteArray(20_000))
        }
        val main = start.get()
        val warning = (main.supportFragmentManager.findFragmentByTag("WarningLegacyDirectoryDialogFragment") as DialogFragment).dialog as AlertDialog
        // Accepting the warning is what starts the move screen that startMove picks up.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val (screen, service) = startMove(start)
        TestHost.waitUntil { screen.isFinishing }
        // restart and resume bring the first screen back to the front, where the completion text
        // is looked for.
        start.restart().resume()

        assertFalse(old.any { it.exists() })
        assertEquals(10_000L, File(Host.primary, "$newDir/old1.wav").length())
        assertEquals(10_000L, File(Host.sdCard, "$newDir/old2.wav").length())
        assertFalse(File(Host.primary, "myVoiceMemo").exists())
        TestHost.waitUntil { context.getString(R.string.legacy_files_completed) in texts(main) }
        assertStopped(service)
    }

    @Test
    fun settingsOffersTheMoveAndReportsAFailedFile() {
        // With one of the two files failing, the move ends partly done, while old1.wav still
        // arrives.
        lateinit var kept: File
        val start = TestHost.startMain {
            addLegacyRecording(Host.primary, MediaStore.VOLUME_EXTERNAL_PRIMARY, "old1.wav")
            kept = addLegacyRecording(Host.primary, MediaStore.VOLUME_EXTERNAL_PRIMARY, "old2.wav")
            kept.delete() // its row stays, its bytes cannot be read
        }
        // Settings is opened through the menu, and its intent is passed to a controller by hand.
        shadowOf(start.get()).clickMenuItem(R.id.action_settings)
        val intent = shadowOf(start.get()).nextStartedActivity
        start.pause().stop()
        val settingsScreen = Robolectric.buildActivity(SettingActivity::class.java, intent).setup()
        val settings = settingsScreen.get()
        val label = context.getString(R.string.legacy_files_setting_title)
        // row scrolls and idles on each try, so this loop waits until the list holds the row.
        TestHost.waitUntil { row(settings, label) != null }
        row(settings, label)!!.performClick()

        val (screen, service) = startMove(settingsScreen)
        TestHost.waitUntil { screen.isFinishing }
        settingsScreen.restart().resume()

        // old1.wav is moved, while old2.wav, whose bytes were gone, never appears in the new
        // folder.
        assertTrue(File(Host.primary, "$newDir/old1.wav").exists())
        assertFalse(File(Host.primary, "$newDir/old2.wav").exists())
        TestHost.waitUntil { context.getString(R.string.legacy_files_partially_failed) in texts(settings) }
        assertStopped(service)
    }

    @Test
    fun failedFileOnAFullVolumeEndsTheMoveWithNoSpace() {
        val start = TestHost.startMain {
            addLegacyRecording(Host.primary, MediaStore.VOLUME_EXTERNAL_PRIMARY, "old1.wav").delete()
            // The file fails and the primary volume has only one free block; the result shown is
            // not enough space rather than a partial failure.
            Host.setFreeBlocks(Host.primary, 1)
        }
        val main = start.get()
        (main.supportFragmentManager.findFragmentByTag("WarningLegacyDirectoryDialogFragment") as DialogFragment).dialog!!
                .let { it as AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val (screen, service) = startMove(start)
        TestHost.waitUntil { screen.isFinishing }
        start.restart().resume()

        TestHost.waitUntil { context.getString(R.string.transfer_not_enough_space) in texts(main) }
        assertStopped(service)
    }

    @Test
    fun runningMoveReopensItsStatusAndBackWaits() {
        val start = TestHost.startMain {
            addLegacyRecording(Host.primary, MediaStore.VOLUME_EXTERNAL_PRIMARY, "old1.wav")
        }
        (start.get().supportFragmentManager.findFragmentByTag("WarningLegacyDirectoryDialogFragment") as DialogFragment).dialog!!
                .let { it as AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Holds the move at its first write.
        val writing = CountDownLatch(1)
        val release = CountDownLatch(1)
        // Notifications on the main thread pass through. The first one from another thread is
        // taken as the move's write: it counts writing down and blocks that thread until release.
        // The null handler makes onChange run on the notifying thread, which is what makes the
        // thread check meaningful.
        context.contentResolver.registerContentObserver(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                if (Looper.myLooper() != Looper.getMainLooper()) { writing.countDown(); release.await() }
            }
        })
        val (first, service) = startMove(start)
        // From here the move is blocked mid-way, so the service is still in the foreground.
        TestHost.waitUntil { writing.count == 0L }
        assertEquals(context.getString(R.string.legacy_files_title),
                shadowOf(service.get()).lastForegroundNotification.extras.getCharSequence("android.title").toString())

        // The app started again while the move runs goes straight to the move's status.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = Robolectric.buildActivity(LegacyFilesActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        TestHost.idle()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("MoveStatusFragment"))
        assertNull(screen.supportFragmentManager.findFragmentByTag("MoveFragment"))
        // Back does not leave while the move runs; the screen stays and shows the status message.
        screen.onBackPressed()
        TestHost.idle()
        assertFalse(screen.isFinishing)
        assertTrue(texts(screen).toString(), context.getString(R.string.legacy_files_status_message) in texts(screen))

        // Releasing the blocked write lets the move finish, which closes both move screens.
        release.countDown()
        TestHost.waitUntil { first.isFinishing && screen.isFinishing }
        assertTrue(File(Host.primary, "$newDir/old1.wav").exists())
        assertStopped(service)
    }

    @Test
    fun recordingOfAnotherInstallAsksBeforeItsOriginalIsDeleted() {
        lateinit var old: File
        val start = TestHost.startMain {
            old = addLegacyRecording(Host.primary, MediaStore.VOLUME_EXTERNAL_PRIMARY, "old1.wav", owner = "com.example.earlier")
        }
        (start.get().supportFragmentManager.findFragmentByTag("WarningLegacyDirectoryDialogFragment") as DialogFragment).dialog!!
                .let { it as AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val (screen, service) = startMove(start)
        TestHost.waitUntil { screen.isFinishing }

        assertTrue(File(Host.primary, "$newDir/old1.wav").exists())
        // The copy exists, but the original, owned by another package, is kept until the user
        // agrees.
        assertTrue(old.exists())
        val ask = screen.supportFragmentManager.findFragmentByTag("RecoverableDeletePermissionDialogFragment") as DialogFragment
        (ask.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Answers the system consent prompt as a user who allows it, after which the original is
        // removed.
        Host.answerMediaConsent(screen, true)
        TestHost.waitUntil { !old.exists() }
        assertStopped(service)
    }

    /** The settings row showing [text], scrolled to as a user would. */
    private fun row(settings: Activity, text: String): View? {
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolls to the last item so that the row is laid out wherever it sits in the list; only
        // attached children are searched below.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        TestHost.idle()
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in TestHost.texts(it) }
    }
}
