/*
 * Drives the settings screen under Robolectric, opened the way a user opens it from the main
 * screen's menu, and checks its rows, the sampling-rate and save-storage dialogs and the SD-card
 * access flow. The helpers do the work a device would. `rows` and `clickRow` read and tap the
 * list's laid-out children by their visible texts, and `dialog` and `choose` find dialog fragments
 * by tag. The SD-access tests chain `requestSdAccess`, then `allowAndPick`, then `returnResult`,
 * and must keep that order because each step uses the request or activity the previous one
 * produced. Volumes and MediaStore come from `TestHost.startMain`, so each test starts on an empty
 * card.
 */
package jp.gr.java_conf.gibsonnishi

import android.app.Activity
import android.content.Intent
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.TestHost.idle
import jp.gr.java_conf.gibsonnishi.TestHost.texts
import jp.gr.java_conf.gibsonnishi.TestHost.waitUntil
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.storage.storagevolume.ui.activity.PrimaryPermissionActivity
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import java.io.RandomAccessFile

/** The settings screen, reached from the main screen's menu: its list, sampling rate, save storage and SD-card access. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The tree the picker answers with: the external storage provider's Music folder on the volume
     * whose id is `Host.SD_UUID`. It serves both as the picked answer and as the grant expected to
     * be persisted.
     */
    private val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "${Host.SD_UUID}:Music")

    private fun openSettings(main: MainActivity): SettingActivity {
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // Clicking the menu item only records the intent, so the settings activity is built from
        // `nextStartedActivity` and set up (created, started, resumed). `idle` then runs posted
        // work so the list is filled before rows are read.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        return settings
    }

    /** The texts of the settings rows, one string per row ("title|detail"). */
    private fun rows(settings: SettingActivity): List<String> = settings.findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString("|") }.filter { it.isNotEmpty() }
    }

    private fun clickRow(settings: SettingActivity, title: Int) {
        // Only laid-out children are searched, and a row matches when its first visible text
        // equals the title string. When no shown row matches, `first` throws
        // `NoSuchElementException`, which fails the test.
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).firstOrNull() == settings.getString(title) }.performClick()
        idle()
    }

    /**
     * Gives null when no fragment has the tag or the fragment holds no dialog, which
     * `withOneVolumeSaveStorageKeepsPrimary` relies on. A fragment with that tag that is not a
     * `DialogFragment` throws `ClassCastException` instead.
     */
    private fun dialog(settings: SettingActivity, tag: String) = (settings.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?

    private fun choose(settings: SettingActivity, tag: String, which: Int) {
        // Clicks the 0-based item `which` in the dialog's list, and the `!!` fails the test when
        // that dialog is not showing. `idle` lets the choice update the rows.
        shadowOf(dialog(settings, tag)!!.listView).performItemClick(which)
        idle()
    }

    /** Records about a second on the main screen; returns the new recording's volume name and file. */
    private fun record(main: MainActivity): Pair<String, String> {
        main.findViewById<View>(R.id.recording_button).performClick()
        // The one-second sleep gives Host's microphone, whose reads keep real time, about a second
        // of sound to deliver before Done is tapped.
        Thread.sleep(1000); idle()
        main.findViewById<View>(R.id.button_rec_done).performClick()
        // The recording is saved off the main thread, so `waitUntil` polls MediaStore across all
        // external volumes until a row exists. The first row is taken as the new recording, which
        // holds only because these tests put no other recordings on the device.
        var row: Pair<String, String>? = null
        waitUntil {
            main.contentResolver.query(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    arrayOf("volume_name", "_data"), null, null, null)!!.use { if (it.moveToFirst()) row = Pair(it.getString(0), it.getString(1)) }
            row != null
        }
        return row!!
    }

    /** Taps the SD-card access row: the settings screen starts the permission screen, which is returned set up. */
    private fun requestSdAccess(settings: SettingActivity): Pair<IntentForResult, Activity> {
        clickRow(settings, R.string.sdcard_write_permission)
        val request = shadowOf(settings).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(request.intent.component!!.className) as Class<Activity>
        // The screen is built with the very intent the settings screen started, so it sees that
        // intent's extras.
        return Pair(request, Robolectric.buildActivity(screen, request.intent).setup().get())
    }

    /** The permission screen's Allow button, then the system's tree picker answering with [picked]. */
    private fun allowAndPick(permission: Activity, picked: android.net.Uri) {
        permission.findViewById<View>(R.id.btn_ok).performClick()
        // The shadow only records the screen's request for a folder tree. The test checks the
        // request's action, then answers `RESULT_OK` with `picked` and the read, write and
        // persistable flags, as the system picker does, and the screen's `onActivityResult` sets
        // its own result.
        val picker = shadowOf(permission).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        shadowOf(permission).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
    }

    /** Hands the permission screen's result back to the settings screen, as Android does when it finishes. */
    private fun returnResult(settings: SettingActivity, request: IntentForResult, permission: Activity) {
        // The permission screen must have finished itself for its result to be final.
        // `receiveResult` then hands its code and intent to the settings screen's
        // `onActivityResult` under the original request, and `idle` runs the row updates.
        assertTrue(permission.isFinishing)
        shadowOf(settings).receiveResult(request.intent, shadowOf(permission).resultCode, shadowOf(permission).resultIntent)
        idle()
    }

    private fun chooseSdCard(settings: SettingActivity) {
        clickRow(settings, R.string.save_folder_text_title)
        // Item 1 is "SD card" and item 0 is "Internal shared storage", as
        // `saveStorageSendsTheNextRecordingToTheSdCard` checks.
        choose(settings, "SaveStorageDialogFragment", 1)
    }

    @Test
    fun settingsListShowsItsRows() {
        val settings = openSettings(TestHost.startMain().get())
        val rows = rows(settings)
        // With both volumes present there are four rows. The move row has a title only, so it has
        // no "|". The permission row's detail is not fixed here, so only its title is checked, and
        // `startsWith` is used for the save-folder row because its detail goes on after the path.
        assertEquals(4, rows.size)
        assertEquals("Sampling rate|44100 Hz", rows[0])
        assertTrue(rows[1], rows[1].startsWith("Save folder|Internal shared storage\n${Host.primary.path}/Music/myVoiceMemo/WAV"))
        assertEquals("Move recordings to the SD card", rows[2])
        assertTrue(rows[3], rows[3].startsWith("SD card write permission|"))
    }

    @Test
    fun samplingRateChangesTheRowTheRecordingScreenAndTheNextRecording() {
        val main = TestHost.startMain().get()
        val settings = openSettings(main)
        clickRow(settings, R.string.category_quality_sample_rate)
        // Item 2 of the sampling-rate dialog is 16000 Hz. The main activity's recording
        // information follows the change even while the settings screen is on top.
        choose(settings, "SamplingRateDialogFragment", 2)
        assertEquals("Sampling rate|16000 Hz", rows(settings)[0])
        assertTrue(main.findViewById<TextView>(R.id.recordingInformation).text.contains("16000 Hz"))
        settings.finish()
        // In the 44-byte WAV header the sample rate is the little-endian int at byte 24. `readInt`
        // reads big-endian, so `reverseBytes` turns it around: bytes 80 3E 00 00 read as
        // 0x803E0000 and reverse to 0x3E80, which is 16000.
        val wav = RandomAccessFile(record(main).second, "r").use { it.seek(24); Integer.reverseBytes(it.readInt()) }
        assertEquals(16000, wav)
    }

    @Test
    fun saveStorageSendsTheNextRecordingToTheSdCard() {
        val main = TestHost.startMain().get()
        val settings = openSettings(main)
        clickRow(settings, R.string.save_folder_text_title)
        // The dialog's entries are read through its adapter's `toString`, one entry per mounted
        // volume.
        assertEquals(listOf("Internal shared storage", "SD card"), dialog(settings, "SaveStorageDialogFragment")!!.listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } })
        choose(settings, "SaveStorageDialogFragment", 1)
        assertTrue(rows(settings)[1], rows(settings)[1].startsWith("Save folder|SD card\n${Host.sdCard.path}/Music/myVoiceMemo/WAV"))
        settings.finish()
        val (volume, file) = record(main)
        // MediaStore names a non-primary volume by its lower-cased filesystem UUID, so the new row
        // must name the card.
        assertEquals(Host.SD_UUID.lowercase(), volume)
        assertTrue(file, file.startsWith(Host.sdCard.path))
    }

    /** Allowing access and picking the SD card's folder persists the grant; the save storage stays on the SD card. */
    @Test
    fun sdCardAccessGrantIsPersisted() {
        val settings = openSettings(TestHost.startMain().get())
        chooseSdCard(settings)
        val (request, permission) = requestSdAccess(settings)
        // The request code the settings screen uses, checked as it stands.
        assertEquals(100, request.requestCode)
        allowAndPick(permission, tree)
        assertEquals(Activity.RESULT_OK, shadowOf(permission).resultCode)
        // `single` fails unless exactly one grant was persisted; that grant must be the picked
        // tree, with both read and write.
        val granted = settings.contentResolver.persistedUriPermissions.single()
        assertEquals(tree, granted.uri)
        assertTrue(granted.isReadPermission && granted.isWritePermission)
        returnResult(settings, request, permission)
        assertTrue(rows(settings)[1], rows(settings)[1].startsWith("Save folder|SD card"))
    }

    /** Once granted, asking again finds the persisted grant and answers at once with it. */
    @Test
    fun grantedSdCardAccessIsNotAskedAgain() {
        val settings = openSettings(TestHost.startMain().get())
        // The first round grants access. The second start of the permission screen then finishes
        // during setup with `RESULT_OK` and the persisted tree as its data, without the user
        // tapping Allow.
        requestSdAccess(settings).let { (request, permission) ->
            allowAndPick(permission, tree)
            returnResult(settings, request, permission)
        }
        val (_, again) = requestSdAccess(settings)
        assertTrue(again.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals(tree, shadowOf(again).resultIntent.data)
    }

    /** Refusing (Cancel) or picking another place than the SD card grants nothing and puts the save storage back on primary. */
    @Test
    fun refusedSdCardAccessResetsSaveStorageToPrimary() {
        val settings = openSettings(TestHost.startMain().get())
        chooseSdCard(settings)
        requestSdAccess(settings).let { (request, permission) ->
            permission.findViewById<View>(R.id.btn_cancel).performClick()
            returnResult(settings, request, permission)
        }
        assertTrue(rows(settings)[1], rows(settings)[1].startsWith("Save folder|Internal shared storage"))

        chooseSdCard(settings)
        requestSdAccess(settings).let { (request, permission) ->
            allowAndPick(permission, DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music"))
            assertEquals(Activity.RESULT_CANCELED, shadowOf(permission).resultCode)
            assertEquals("not_match", shadowOf(permission).resultIntent.getStringExtra("result.key"))
            returnResult(settings, request, permission)
        }
        assertTrue(settings.contentResolver.persistedUriPermissions.isEmpty())
        assertTrue(rows(settings)[1], rows(settings)[1].startsWith("Save folder|Internal shared storage"))
    }

    /**
     * A grant or a pick without a volume in its path (another provider's document or folder) is no
     * SD-card or primary grant: the permission screens open and answer not_match.
     */
    @Test
    fun grantsOfOtherProvidersAreNoMatch() {
        val settings = openSettings(TestHost.startMain().get())
        // A persisted grant of another provider's document exists before the screens open, so
        // neither screen may take it for an existing grant and answer at once.
        settings.contentResolver.takePersistableUriPermission(DocumentsContract.buildDocumentUri("com.example.documents", "42"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val other = DocumentsContract.buildTreeDocumentUri("com.example.documents", "music")
        val sd = requestSdAccess(settings).second
        // The primary permission screen is built directly, with the relative path extra it is
        // given here.
        val primary = Robolectric.buildActivity(PrimaryPermissionActivity::class.java,
                Intent().putExtra("relative_path.key", "Music/myVoiceMemo/WAV")).setup().get()
        for (permission in listOf(sd, primary)) {
            // Both screens are answered with another provider's tree and must cancel with
            // "not_match".
            allowAndPick(permission, other)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(permission).resultCode)
            assertEquals("not_match", shadowOf(permission).resultIntent.getStringExtra("result.key"))
        }
    }

    /** With the SD card gone, only the primary volume remains: no SD rows, no storage dialog, save storage back on primary. */
    @Test
    fun withOneVolumeSaveStorageKeepsPrimary() {
        val settings = openSettings(TestHost.startMain().get())
        chooseSdCard(settings)
        // The SD card is chosen first and then ejected. Tapping the save-folder row afterwards
        // opens no dialog, the list is down to two rows, and the folder shows the primary volume
        // again.
        Host.ejectSdCard()
        clickRow(settings, R.string.save_folder_text_title)
        assertNull(dialog(settings, "SaveStorageDialogFragment"))
        val rows = rows(settings)
        assertEquals(2, rows.size)
        assertTrue(rows[1], rows[1].startsWith("Save folder|Internal shared storage"))
    }
}
