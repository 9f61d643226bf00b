/*
 * Tests the screen and service that move recordings from the primary volume's app folder to the SD
 * card. Recordings are added before the screen opens, and `openTransfer` reaches the screen
 * through settings. `startTransfer` taps the button and runs `TransferService` by hand; a
 * MediaStore observer on the card holds the service's first write until the service exists and the
 * test's latch opens. Tests then poll until the close button shows, which marks the end of the
 * transfer.
 */
package jp.gr.java_conf.gibsonnishi

import android.app.Activity
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.TransferService
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch

/** Moving the recordings of the primary volume to the SD card (settings row 3). */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val saveDir = "Music/myVoiceMemo/WAV"

    /** A recording in the app's folder of the primary volume. */
    private fun addRecording(name: String): File {
        TestHost.addRecording(name)
        // The file `TestHost.addRecording` writes: the primary volume's `saveDir` plus the name.
        return File(Host.primary, "$saveDir/$name")
    }

    /** Main screen -> menu Settings -> row "Move recordings to the SD card", once its figures are in. */
    private fun openTransfer(main: Activity): MediaTransferActivity {
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val label = context.getString(R.string.save_move_folder_text_sd)
        // The move row is found by its label among laid-out rows and may appear only later, so the
        // test polls for it.
        TestHost.waitUntil { row(settings, label) != null }
        row(settings, label)!!.performClick()
        val transfer = Robolectric.buildActivity(MediaTransferActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // The screen's figures are filled in off the main thread; an empty free-space text means
        // they are not in yet.
        TestHost.waitUntil { transfer.findViewById<TextView>(R.id.free_space).text.isNotEmpty() }
        return transfer
    }

    private fun row(settings: Activity, text: String): View? {
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in TestHost.texts(it) }
    }

    /**
     * Clicks the transfer button and runs the service it starts, as Android would. The transfer's
     * first write to the SD card waits until the service has started (as with recordings of real
     * size), and then until [hold] opens.
     */
    private fun startTransfer(screen: Activity, hold: CountDownLatch = CountDownLatch(0)): TransferService {
        val started = CountDownLatch(1)
        val writing = CountDownLatch(1)
        // The observer watches the card's audio rows and their descendants. Only notifications
        // made off the main looper, such as the service's worker writing to the card, count
        // `writing` down and then block on `started` and `hold`; main-thread ones pass.
        context.contentResolver.registerContentObserver(MediaStore.Audio.Media.getContentUri(Host.SD_UUID.lowercase()), true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                if (Looper.myLooper() != Looper.getMainLooper()) { writing.countDown(); started.await(); hold.await() }
            }
        })
        screen.findViewById<Button>(R.id.transfer_button).performClick()
        // The click may start several services, so recorded intents are taken one by one until the
        // `TransferService` one. If none is found, the sequence ends at null and `first` throws.
        val intent = generateSequence { shadowOf(context).nextStartedService }.first { it.component?.className == TransferService::class.java.name }
        val service = Robolectric.buildService(TransferService::class.java, intent).create().startCommand(0, 1).get()
        // Opened only after `create` and `startCommand` have returned, so the worker cannot pass
        // its first write before the service object exists.
        started.countDown()
        // Returns once the worker has reached its first write on the card. With the default
        // zero-count `hold` the worker then runs on.
        TestHost.waitUntil { writing.count == 0L }
        return service
    }

    private fun texts(screen: Activity) = TestHost.texts(screen.window.decorView)

    private fun shows(screen: Activity, start: String) = texts(screen).any { it.startsWith(start) }

    @Test
    fun transferMovesRecordingsToSdCard() {
        val main = TestHost.startMain().get()
        val a = addRecording("a.wav")
        val b = addRecording("b.wav")
        val screen = openTransfer(main)
        // Before the move, the primary volume holds 2 files and the card none; the size in
        // brackets is not checked.
        assertTrue(texts(screen).toString(), shows(screen, "2 files (") && shows(screen, "0 files (0Byte) on the SD card"))
        assertTrue(screen.findViewById<Button>(R.id.transfer_button).isEnabled)

        val service = startTransfer(screen)
        TestHost.waitUntil { screen.findViewById<Button>(R.id.close).isShown }

        assertFalse(a.exists() || b.exists())
        // 44 header bytes plus 32,000 data bytes of `TestHost`'s default 2000 ms recording.
        assertEquals(32_044L, File(Host.sdCard, "$saveDir/a.wav").length())
        assertTrue(File(Host.sdCard, "$saveDir/b.wav").exists())
        // Each moved file gets a line "○ name" and a failed one "× name"; "2/2  100%" is the
        // progress.
        assertTrue(texts(screen).toString(), "○ a.wav\n○ b.wav\n" in texts(screen) && shows(screen, "2/2  100%\n"))
        // The counts are refreshed after the move, so the test polls until 2 files show on the
        // card and 0 internally.
        TestHost.waitUntil { shows(screen, "2 files (") && shows(screen, "0 files (0Byte) in internal storage") }
        // When done, the service stops itself and leaves the foreground.
        TestHost.waitUntil { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun transferReplacesLeftoverOfStoppedTransfer() {
        val main = TestHost.startMain().get()
        addRecording("a.wav")
        // A transfer stopped mid-copy left a pending a.wav on the SD card, longer than the recording.
        context.contentResolver.insert(MediaStore.Audio.Media.getContentUri(Host.SD_UUID.lowercase()), ContentValues().apply {
            put(MediaStore.Audio.Media.RELATIVE_PATH, "$saveDir/")
            put(MediaStore.Audio.Media.DISPLAY_NAME, "a.wav")
            put(MediaStore.Audio.Media.MIME_TYPE, WavFormat.wavMimeType)
            put(MediaStore.Audio.Media.IS_PENDING, 1)
        })
        // The leftover file of 40,000 bytes is longer than the recording, so an exact 32,044
        // afterwards shows it was replaced, not kept or partly overwritten.
        File(Host.sdCard, "$saveDir/a.wav").writeBytes(ByteArray(40_000))
        val screen = openTransfer(main)
        screen.findViewById<Button>(R.id.transfer_button).performClick()
        TestHost.waitUntil { screen.findViewById<Button>(R.id.close).isShown }

        assertEquals(32_044L, File(Host.sdCard, "$saveDir/a.wav").length())
    }

    @Test
    fun backWaitsForRunningTransfer() {
        val main = TestHost.startMain().get()
        addRecording("a.wav")
        val screen = openTransfer(main)
        val release = CountDownLatch(1)
        // `release` stays closed, so the worker waits inside its first write while back is
        // pressed.
        val service = startTransfer(screen, release)
        TestHost.idle()
        // The service stays in the foreground with its notification while the transfer runs.
        assertEquals(context.getString(R.string.transfer_progress_title),
                shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.title").toString())

        screen.onBackPressed()
        TestHost.idle()
        assertFalse(screen.isFinishing)
        assertTrue(texts(screen).toString(), context.getString(R.string.transfer_wait_text) in texts(screen))

        // Opening the latch lets the transfer finish; after that, back finishes the screen.
        release.countDown()
        TestHost.waitUntil { screen.findViewById<Button>(R.id.close).isShown }
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tooLittleSdSpaceRefusesTransfer() {
        val main = TestHost.startMain().get()
        addRecording("a.wav")
        Host.setFreeBlocks(Host.sdCard, 1) // 4 KiB free for 31 KB of recordings
        val screen = openTransfer(main)
        // With 4 KiB free, the free-space text becomes the not-enough-space message and the button
        // is disabled.
        assertEquals(context.getString(R.string.transfer_not_enough_space), screen.findViewById<TextView>(R.id.free_space).text.toString())
        assertFalse(screen.findViewById<Button>(R.id.transfer_button).isEnabled)
    }

    @Test
    fun failedCopyKeepsOriginal() {
        val main = TestHost.startMain().get()
        val a = addRecording("a.wav")
        addRecording("b.wav").delete() // its row stays, its bytes cannot be read
        val screen = openTransfer(main)
        val service = startTransfer(screen)
        TestHost.waitUntil { screen.findViewById<Button>(R.id.close).isShown }

        // a was moved and b failed. b's file is not on the card, and a's original is gone.
        assertTrue(texts(screen).toString(), "○ a.wav\n× b.wav\n" in texts(screen))
        assertFalse(a.exists())
        assertFalse(File(Host.sdCard, "$saveDir/b.wav").exists())
        // The figures are refreshed after the transfer, so the test polls until "1 files (" shows
        // twice.
        TestHost.waitUntil { texts(screen).count { it.startsWith("1 files (") } == 2 } // one left, one moved
        TestHost.waitUntil { shadowOf(service).isStoppedBySelf }
    }
}
