/*
 * Robolectric tests that start MainActivity, press the recording screen's buttons and notification
 * actions, and check the results in the MediaStore rows, the written WAV files, the screen's texts
 * and the foreground notification. Robolectric only queues startService intents, so runService
 * plays Android's part: it delivers each queued RecordingService request as a start command to one
 * service instance and destroys that instance once it stops itself. Every wait goes through
 * waitFor, which calls runService on each poll, because clicks and notification actions reach the
 * service only through those queued intents. stopRecording ends any recording a test leaves
 * running.
 */
package jp.gr.java_conf.gibsonnishi

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.media.AudioRecord
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import jp.gr.java_conf.gibsonnishi.TestHost.texts
import jp.gr.java_conf.gibsonnishi.TestHost.waitUntil
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.RecordingService
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.stubs.MicrophoneUnavailable
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.view.RecordingButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile

/** The recording screen's jobs, from the app's start, with the host's microphone, storage and MediaStore stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private lateinit var activity: MainActivity
    /**
     * Controller of the single running RecordingService, or null when none runs; only runService
     * creates and clears it.
     */
    private var service: ServiceController<RecordingService>? = null
    /**
     * Grows with every start command delivered, like the start ids Android gives.
     */
    private var startId = 0

    /** The recording settings as the settings screen stores them. */
    private fun settings() = RuntimeEnvironment.getApplication().getSharedPreferences("RecordingSetting", Context.MODE_PRIVATE).edit()

    private fun start(grant: Boolean = true) {
        activity = TestHost.startMain(grant).get()
    }

    private fun view(id: Int): View = activity.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun screen() = texts(activity.window.decorView)
    /**
     * The done button is enabled only while a recording is under way; the tests use that as their
     * recording state.
     */
    private val recording get() = view(R.id.button_rec_done).isEnabled

    /** Does what Android does with the app's RecordingService start requests: one service, each request a start command, destroyed once it stops itself. */
    private fun runService() {
        // Drains every queued startService intent; intents for other services are skipped. The
        // first RecordingService intent creates the service and later ones reuse it.
        while (true) {
            val intent = shadowOf(activity.application).nextStartedService ?: break
            if (intent.component?.className != RecordingService::class.java.name) continue
            val controller = service ?: Robolectric.buildService(RecordingService::class.java, intent).create()
            service = controller
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        // Once the queue is empty, a service that called stopSelf is destroyed and forgotten, so
        // the next request builds a fresh one.
        service?.let { if (shadowOf(it.get()).isStoppedBySelf) { it.destroy(); service = null } }
    }

    /**
     * Pumps service starts on every poll, so intents sent during the wait are delivered while it
     * lasts.
     */
    private fun waitFor(seconds: Long = 10, done: () -> Boolean) = waitUntil(seconds) { runService(); done() }
    /**
     * Waits in wall-clock time, since the recorder runs in real time, and keeps delivering service
     * starts meanwhile.
     */
    private fun runFor(millis: Long) = System.currentTimeMillis().let { t0 -> waitFor { System.currentTimeMillis() - t0 >= millis } }
    private fun click(id: Int) { view(id).performClick(); runService() }

    private fun notification(): Notification? =
            shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(10123)
    /**
     * Sends the action with that title; first throws if the notification has no such action.
     */
    private fun act(n: Notification, title: String) { n.actions.first { it.title == title }.actionIntent.send(); runService() }

    /** The audio rows of the MediaStore stand-in, pending ones included: (file, pending). */
    private fun rows(): List<Pair<File, Boolean>> = activity.contentResolver.query(
            MediaStore.setIncludePending(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
            arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_PENDING), null, null, null)!!.use {
        // Maps DATA to a File and IS_PENDING == 1 to true; setIncludePending is what lets pending
        // rows show up at all, and use closes the cursor.
        generateSequence { if (it.moveToNext()) Pair(File(it.getString(0)), it.getInt(1) == 1) else null }.toList()
    }

    /** "mm:ss.cc" as shown by recordingTime, in ms. */
    private fun shownMillis() = text(R.id.recordingTime).split(":", ".").map { it.toLong() }.let { (m, s, c) -> (m * 60 + s) * 1000 + c * 10 }

    /**
     * readInt and readShort read big-endian, so the bytes are reversed to read the WAV header's
     * little-endian fields.
     */
    private fun le32(f: RandomAccessFile, pos: Long) = f.run { seek(pos); Integer.reverseBytes(readInt()) }
    private fun le16(f: RandomAccessFile, pos: Long) = f.run { seek(pos); java.lang.Short.reverseBytes(readShort()).toInt() }

    @After
    fun stopRecording() {
        // Runs only if a test started the activity; ends a recording left running and waits until
        // it has stopped, so neither recorder nor service lingers into the next test.
        if (::activity.isInitialized && recording) { click(R.id.button_rec_done); waitFor { !recording } }
    }

    // Job 1: the record button starts the recorder; PCM goes to a pending MediaStore row behind a WAV header.
    @Test
    fun recordWritesPcmToPendingMediaStoreRow() {
        start()
        click(R.id.recording_button)
        // 44 header bytes plus 44100 data bytes: at 88200 bytes per second of 16-bit mono at 44100
        // Hz, about half a second of audio.
        waitFor { rows().singleOrNull()?.first?.let { it.length() > 44 + 44100 } == true }
        val (file, pending) = rows().single()
        // The row stays pending while the recording runs, yet the file already starts with RIFF.
        assertTrue(pending)
        assertTrue(recording)
        assertTrue(file.name.endsWith(".wav"))
        assertEquals("RIFF", String(file.readBytes().copyOfRange(0, 4)))
        assertTrue(screen().contains(activity.getString(R.string.toolbar_recording_title)))
    }

    // Job 2: the same button pauses (nothing written, paused look) and resumes (written again).
    @Test
    fun pauseDropsAudioAndResumeWritesAgain() {
        start()
        click(R.id.recording_button)
        waitFor { rows().singleOrNull()?.first?.let { it.length() > 44 + 10000 } == true }
        val file = rows().single().first
        // The button shows what it does next: pause while recording, record while paused.
        val look = { shadowOf((view(R.id.recording_button) as RecordingButton).getChildAt(0).background).createdFromResId }
        // While recording, the button shows paused_selector.
        assertEquals(R.drawable.paused_selector, look())
        click(R.id.recording_button)
        waitFor { screen().contains(activity.getString(R.string.toolbar_pause_title)) && look() == R.drawable.recording_selector }
        // The first 200 ms let writes already under way when pausing land before the size is
        // taken; the next 800 ms must add nothing.
        runFor(200)
        val pausedSize = file.length()
        runFor(800)
        assertEquals(pausedSize, file.length())
        click(R.id.recording_button)
        waitFor { file.length() > pausedSize + 10000 }
        assertTrue(screen().contains(activity.getString(R.string.toolbar_recording_title)))
        assertEquals(R.drawable.paused_selector, look())
    }

    // Job 3 (with 1 and 2): done saves a playable WAV whose header sizes match its data and whose
    // length is the recorded, not paused, time; its title goes on the bottom toolbar.
    @Test
    fun doneSavesWavOfRecordedTimeAndShowsItsTitle() {
        start()
        // Records 1.5 s, pauses 1 s, then records 1 s more: 2.5 s recorded, with the paused second
        // left out.
        click(R.id.recording_button)
        runFor(1500)
        click(R.id.recording_button)
        runFor(1000)
        click(R.id.recording_button)
        runFor(1000)
        click(R.id.button_rec_done)
        // Done clears the pending flag on the row.
        waitFor { !recording && rows().singleOrNull()?.second == false }
        val file = rows().single().first
        waitFor { (view(R.id.bottom_tool_bar) as Toolbar).subtitle == file.name }
        RandomAccessFile(file, "r").use {
            assertEquals("RIFF", String(ByteArray(4).also { b -> it.seek(0); it.readFully(b) }))
            // RIFF size at offset 4 is the file length minus 8, and the data size at 40 is the
            // length minus the 44-byte header.
            assertEquals(file.length() - 8, le32(it, 4).toLong())
            assertEquals(1, le16(it, 20))          // PCM
            assertEquals(1, le16(it, 22))          // mono
            assertEquals(44100, le32(it, 24))
            // 88200 is 44100 samples times 2 bytes times 1 channel.
            assertEquals(88200, le32(it, 28))      // bytes per second
            assertEquals(16, le16(it, 34))
            assertEquals(file.length() - 44, le32(it, 40).toLong())
        }
        // Duration from data bytes, e.g. 220500 bytes / 88200 = 2.5 s; it must also match the
        // on-screen recordingTime within 0.2 s.
        val seconds = (file.length() - 44) / 88200.0
        assertEquals(2.5, seconds, 0.4)
        assertEquals(shownMillis() / 1000.0, seconds, 0.2)
    }

    // Job 4: elapsed time, recordable time (before and during recording) and the settings text.
    @Test
    fun timesAndSettingsTextFollowTheRecording() {
        start()
        // Default settings as shown before any recording.
        assertEquals(listOf("PCM(.wav) Mono", "44100 Hz", "16 bit", "Internal shared storage"), text(R.id.recordingInformation).lines())
        val before = text(R.id.remainingTime)
        assertTrue(before, before.startsWith("Recordable\n-00d 12:"))
        assertEquals("00:00.00", text(R.id.recordingTime))
        click(R.id.recording_button)
        waitFor { shownMillis() >= 1000 }
        // Free space changes mid-recording; the remaining-time text must follow it.
        Host.setFreeBlocks(Host.primary, 10_000)   // 40.96 MB: 7 min 44 s at 88.2 kB/s
        waitFor { text(R.id.remainingTime) == "Recordable\n-00d 00:07:44\n-41MB" }
    }

    // Job 5: a recorder error code reaches the user as a snackbar; the recording ends and its empty file is dropped.
    @Test
    fun readErrorShowsMessageAndDropsEmptyFile() {
        start()
        // Every read returns ERROR_INVALID_OPERATION instead of audio.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean) =
                    AudioRecord.ERROR_INVALID_OPERATION
        })
        click(R.id.recording_button)
        waitFor { screen().contains(activity.getString(R.string.error_message_invalid_operation)) }
        // The service must stop itself and be destroyed; no row and no notification may remain.
        waitFor { !recording && service == null }
        assertEquals(emptyList<Any>(), rows())
        assertNull(notification())
    }

    // Job 6: with the microphone unavailable the record button offers auto-detection; "Yes" runs it.
    @Test
    @Config(shadows = [MicrophoneUnavailable::class])
    fun unavailableMicrophoneOffersAutoDetect() {
        start()
        click(R.id.recording_button)
        // Under MicrophoneUnavailable the first press shows the audio setting error dialog; its
        // positive button runs the detection, which fails here.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.dialog_audio_setting_error_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { screen().contains(activity.getString(R.string.dialog_audio_setting_error_failed)) }
        assertFalse(recording)
        assertEquals(emptyList<Any>(), rows())
    }

    // Job 6, found branch: settings the recorder can't open (8 bit here) are replaced by detected ones.
    @Test
    fun autoDetectAppliesWorkingSettings() {
        // A bit_depth of 0 selects 8 bit, as the settings text then shows.
        settings().putInt("bit_depth", 0).commit()
        start()
        assertTrue(text(R.id.recordingInformation).contains("8 bit"))
        click(R.id.recording_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reset message means detection found working settings and stored them, so the text
        // now says 16 bit and a second press records.
        waitFor { screen().contains(activity.getString(R.string.dialog_audio_setting_error_reset)) }
        assertTrue(text(R.id.recordingInformation).contains("16 bit"))
        click(R.id.recording_button)
        waitFor { recording }
    }

    // Job 1 on the SD card: the row goes to that volume (named by its lower-case uuid), the file below its directory.
    @Test
    fun recordsToSdCard() {
        // Saving is set to the SD card's uuid; the settings text's last line then names that
        // storage.
        settings().putString("save_storage_uuid", Host.SD_UUID).commit()
        start()
        assertEquals("SD card", text(R.id.recordingInformation).lines().last())
        click(R.id.recording_button)
        runFor(500)
        click(R.id.button_rec_done)
        waitFor { !recording && rows().singleOrNull()?.second == false }
        // The saved file lies under the SD card's directory and holds more than 10000 data bytes.
        assertTrue(rows().single().first.startsWith(Host.sdCard))
        assertTrue(rows().single().first.length() > 44 + 10000)
    }

    // Job 7: the foreground notification follows the recording; its Pause and Stop act; tapping it opens the app.
    @Test
    fun notificationPauseAndStopAct() {
        start()
        click(R.id.recording_button)
        // The file is named before the recorder runs (state PREPARING, where Pause does nothing): wait for its audio too.
        waitFor { rows().isNotEmpty() && notification()?.extras?.getString(Notification.EXTRA_TITLE) == rows().single().first.name && rows().single().first.length() > 44 }
        val shown = notification()!!
        // The posted notification is the one the service passed when going foreground.
        assertEquals(shown, shadowOf(service!!.get()).lastForegroundNotification)
        assertEquals(listOf("Pause", "Stop"), shown.actions.map { it.title })
        // Its content intent opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        act(shown, "Pause")
        waitFor { screen().contains(activity.getString(R.string.toolbar_pause_title)) }
        // After Pause the actions read Resume and Stop.
        assertEquals(listOf("Resume", "Stop"), notification()!!.actions.map { it.title })

        act(notification()!!, "Stop")
        // Stop completes the file (row no longer pending), stops and destroys the service, and
        // removes the notification.
        waitFor { !recording && rows().singleOrNull()?.second == false && service == null }
        assertNull(notification())
    }

    // Checks before recording: no space (4096 bytes or less) refuses it with a message.
    @Test
    fun fullStorageRefusesRecording() {
        start()
        // A single free block is too little, so the press refuses with the storage-full message:
        // no row is made and no service started.
        Host.setFreeBlocks(Host.primary, 1)
        click(R.id.recording_button)
        waitFor { screen().contains(activity.getString(R.string.message_error_external_storage_empty)) }
        assertFalse(recording)
        assertEquals(emptyList<Any>(), rows())
        assertNull(service)
    }

    // Checks before recording: without the microphone permission the record button only says so.
    @Test
    fun deniedPermissionRefusesRecording() {
        // Starts without the microphone permission; the press only shows the
        // unavailable-microphone message and starts no service.
        start(grant = false)
        click(R.id.recording_button)
        waitFor { screen().contains(activity.getString(R.string.error_not_available_microphone)) }
        assertFalse(recording)
        assertNull(service)
    }
}
