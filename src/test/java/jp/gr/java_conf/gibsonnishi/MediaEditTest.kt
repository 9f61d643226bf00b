/*
 * Robolectric tests of the recordings list in MainActivity. Each test starts the app through
 * TestHost with recordings seeded into MediaStore, opens the list, and selects rows by long clicks
 * and check boxes before using the toolbar menu, the action mode and its bottom bar. Results are
 * read back from the adapter's items (rows), the laid-out rows' check boxes (checked), the action
 * mode's "selected/total" title, and dialog and message texts. Since the app works on later looper
 * turns and worker threads, assertions follow waitUntil or idle. This file's waitUntil turns a
 * timeout into an AssertionError that lists the rows and texts at that moment.
 */
package jp.gr.java_conf.gibsonnishi

import android.content.ComponentName
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionBarContextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import jp.gr.java_conf.gibsonnishi.config.model.BottomActionModeItem
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.MediaListAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The recordings list's editing jobs: select, sort, rescan, delete, rename, share. */
@RunWith(RobolectricTestRunner::class)
class MediaEditTest {
    /**
     * Set by each test before the helpers run; the helpers read whichever instance it holds, so it
     * is reassigned after recreate.
     */
    private lateinit var activity: MainActivity
    /**
     * Looked up on every access, so it follows the current activity.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /** Starts the app with recordings [names] (name to milliseconds), [onCard] on the SD card, and opens the list. */
    private fun openList(vararg names: Pair<String, Int>, onCard: String? = null) {
        // Every recording goes to the primary volume except the one named onCard, which goes to
        // the volume named by Host.SD_UUID in lower case; openList("a" to 1000, "b" to 1000,
        // onCard = "b") puts b.wav on the card.
        activity = TestHost.startMain {
            names.forEach { TestHost.addRecording(it.first + ".wav", it.second, if (it.first == onCard) Host.SD_UUID.lowercase() else MediaStore.VOLUME_EXTERNAL_PRIMARY) }
        }.get()
        TestHost.openMediaList(activity)
        // Waits until there is one row view per recording.
        waitUntil { list.childCount == names.size }
    }

    /** The names of the list's rows, top to bottom (rows added above the ones in view may be scrolled off). */
    private fun rows(): List<String> {
        TestHost.idle()
        // Reads the adapter rather than the row views, so rows that are not laid out still count.
        val adapter = list.adapter as MediaListAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it)!!.name }
    }

    /**
     * Searches only laid-out rows; first throws if no shown row has that name.
     */
    private fun row(name: String): View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == name }

    /**
     * Sorted by top, so the names come in screen order whatever the child order.
     */
    private fun checked(): List<String> = (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }
            .filter { it.findViewById<CheckBox>(R.id.check_box).isChecked }.map { it.findViewById<TextView>(R.id.name).text.toString() }

    /** The action mode's title, or null while no action mode is shown. */
    private fun modeTitle(): String? {
        // Depth-first search of the view tree for the action mode's bar; the first one found wins.
        fun find(v: View): ActionBarContextView? = v as? ActionBarContextView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // A bar that exists but is hidden counts as no action mode.
        return find(activity.window.decorView)?.takeIf { it.isShown }?.title?.toString()
    }

    private fun bottomBar() = activity.findViewById<View>(R.id.bottom_navigation)

    private fun clickMenu(id: Int) {
        activity.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(id, 0)
        TestHost.idle()
    }

    /**
     * Items are found through the BottomActionModeItem in their tag, not by view id; the cast
     * fails for a child with any other tag.
     */
    private fun bottomItem(id: Int): View = (bottomBar() as ViewGroup).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { (it.tag as BottomActionModeItem).id == id }
    }

    /** Taps the bottom bar's item [id]. */
    private fun clickBottom(id: Int) {
        bottomItem(id).performClick()
        TestHost.idle()
    }

    /** Renames the selected row to [name] through the rename dialog. */
    private fun rename(name: String) {
        clickBottom(R.id.action_rename)
        // dialog() takes the latest dialog, so it must come after the click that opened the rename
        // dialog.
        dialog().findViewById<TextView>(R.id.dialog_edittext)!!.text = name
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestHost.idle()
    }

    /**
     * Robolectric's latest dialog, which may already be dismissed.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Rethrows an IllegalStateException from TestHost.waitUntil as an AssertionError carrying the
     * current rows and texts.
     */
    private fun waitUntil(done: () -> Boolean) = try { TestHost.waitUntil(done = done) } catch (e: IllegalStateException) {
        throw AssertionError("rows ${rows()} texts ${texts()}", e)
    }

    /** The message of the dialog shown, if any. */
    private fun dialogText() = dialog().takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun texts() = TestHost.texts(activity.window.decorView)

    @Test
    fun select() {
        openList("a" to 1000, "b" to 1000, "c" to 1000)
        // A long press starts the action mode with that row, and the title counts selected over
        // total: 1/3.
        row("b.wav").performLongClick()
        TestHost.idle(1000)
        assertEquals("1/3", modeTitle())
        assertEquals(View.VISIBLE, bottomBar().visibility)
        // Ticking c's check box adds it: 2/3.
        row("c.wav").findViewById<View>(R.id.check_box).performClick()
        TestHost.idle()
        assertEquals("2/3", modeTitle())
        assertEquals(listOf("b.wav", "c.wav"), checked().sorted())
        // The bottom bar taken out of its layout and put back keeps its items.
        (bottomBar().parent as ViewGroup).let { parent ->
            val at = parent.indexOfChild(bottomBar())
            val bar = bottomBar()
            // Removed and added again at the same index, after which the bar must still hold its
            // three items.
            parent.removeView(bar)
            parent.addView(bar, at)
        }
        TestHost.idle()
        assertEquals(3, (bottomBar() as ViewGroup).childCount)
        clickMenu(R.id.menu_all_select)
        waitUntil { modeTitle() == "3/3" }
        assertEquals(3, checked().size)
        // The deselect-all view is clicked by its id, not run through the menu.
        activity.findViewById<View>(R.id.menu_all_deselect).performClick()
        TestHost.idle(1000)
        // With nothing selected the action mode ends and the bottom bar is gone.
        assertEquals(null, modeTitle())
        assertEquals(View.GONE, bottomBar().visibility)
        assertEquals(emptyList<String>(), checked())
    }

    @Test
    fun selectAllTakesRowsNotLoadedYet() {
        // Sixty recordings, more than the list holds after its first load.
        activity = TestHost.startMain { repeat(60) { TestHost.addRecording("r$it.wav", 100) } }.get()
        TestHost.openMediaList(activity)
        waitUntil { list.childCount > 0 }
        // A long press lasts half a second: the list's reload after the app's first scan lands before it, as on a device
        // (select-all reloads through the list shown; one replaced in the meantime never answers).
        val pressed = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() >= pressed }
        // The adapter must still hold fewer than 60 rows at the long press, or the test would
        // prove nothing.
        assertEquals(true, list.adapter!!.itemCount < 60)
        list.getChildAt(0).performLongClick()
        clickMenu(R.id.menu_all_select)
        // 60/60 means select-all counted rows the adapter did not hold yet.
        waitUntil { modeTitle() == "60/60" }
    }

    @Test
    fun selectionOutlivesRecreation() {
        // The controller is kept so that the activity can be recreated.
        val controller = TestHost.startMain { listOf("a", "b", "c").forEach { TestHost.addRecording("$it.wav", 1000) } }
        activity = controller.get()
        TestHost.openMediaList(activity)
        waitUntil { list.childCount == 3 }
        row("b.wav").performLongClick()
        row("c.wav").performLongClick()
        TestHost.idle()
        // Reassigned so that the helpers read the new instance.
        activity = controller.recreate().get()
        // The selection comes back in both the title and the check boxes.
        waitUntil { list.childCount == 3 && modeTitle() == "2/3" }
        assertEquals(listOf("b.wav", "c.wav"), checked())
    }

    @Test
    fun sort() {
        // Added in the order c, b, a with lengths 2000, 1000 and 3000 ms.
        openList("c" to 2000, "b" to 1000, "a" to 3000)
        clickMenu(R.id.menu_sort)
        // Before any choice the sort dialog checks position 5.
        assertEquals(5, dialog().listView.checkedItemPosition)
        // Position 0 sorts by name: a, b, c.
        dialog().listView.performItemClick(null, 0, 0)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows() == listOf("a.wav", "b.wav", "c.wav") }
        clickMenu(R.id.menu_sort)
        // The choice is kept, so the dialog reopens with 0 checked.
        assertEquals(0, dialog().listView.checkedItemPosition)
        // Position 3 gives a, c, b, which is longest first: a 3000, c 2000, b 1000.
        dialog().listView.performItemClick(null, 3, 3)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows() == listOf("a.wav", "c.wav", "b.wav") }
    }

    @Test
    fun rescan() {
        openList("a" to 1000)
        val menu = activity.findViewById<Toolbar>(R.id.tool_bar).menu
        // The reload item is hidden while storage is not legacy.
        assertEquals(false, menu.findItem(R.id.menu_reload).isVisible)
        // Recordings copied into the app's folders, which MediaStore does not know yet.
        val a = File(Host.primary, "Music/myVoiceMemo/WAV/a.wav")
        // b.wav goes beside a.wav, and c.wav into the older myVoiceMemo/ folder; MediaStore has
        // rows for neither.
        a.copyTo(File(a.parentFile, "b.wav"))
        a.copyTo(File(Host.primary, "myVoiceMemo/c.wav"))
        // Once storage reports legacy, the menu rebuilt by invalidateOptionsMenu shows the reload
        // item.
        ShadowEnvironment.setIsExternalStorageLegacy(true)
        activity.invalidateOptionsMenu()
        TestHost.idle()
        assertEquals(true, menu.findItem(R.id.menu_reload).isVisible)
        clickMenu(R.id.menu_reload)
        // Sorted, because the order after a rescan is not what is checked.
        waitUntil { rows().sorted() == listOf("a.wav", "b.wav", "c.wav") }
    }

    @Test
    fun deleteOneAndSeveral() {
        openList("a" to 1000, "b" to 1000, "c" to 1000)
        row("b.wav").performLongClick()
        TestHost.idle()
        clickBottom(R.id.action_delete)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting one row names it in the message and ends the action mode.
        waitUntil { rows().sorted() == listOf("a.wav", "c.wav") && "b.wav was deleted." in texts() }
        assertEquals(null, modeTitle())
        row("a.wav").performLongClick()
        // Select-all over the two rows that are left gives 2/2.
        clickMenu(R.id.menu_all_select)
        waitUntil { modeTitle() == "2/2" }
        clickBottom(R.id.action_delete)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Several rows give the plural message, and the empty list shows its empty text.
        waitUntil { "2 files were deleted." in texts() && "No recordings" in texts() }
        assertEquals(emptyList<String>(), rows())
    }

    @Test
    fun rename() {
        // b.wav is put on the SD card.
        openList("a" to 1000, "b" to 1000, onCard = "b")
        row("a.wav").performLongClick()
        TestHost.idle()
        clickBottom(R.id.action_rename)
        val name = dialog().findViewById<TextView>(R.id.dialog_edittext)!!
        // The dialog is filled with the name without its extension.
        assertEquals("a", name.text.toString())
        name.text = "memo"
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The extension is kept: memo becomes memo.wav.
        waitUntil { rows().sorted() == listOf("b.wav", "memo.wav") && "Renamed to memo." in texts() }
        assertEquals(null, modeTitle())
        // A recording on the SD card shows its new name too.
        row("b.wav").performLongClick()
        rename("card")
        waitUntil { rows().sorted() == listOf("card.wav", "memo.wav") }
    }

    @Test
    fun renameEmptyOrSameName() {
        openList("a" to 1000)
        row("a.wav").performLongClick()
        TestHost.idle()
        // An empty name renames nothing and leaves the action mode at 1/1.
        rename("")
        assertEquals("1/1", modeTitle())
        assertEquals(listOf("a.wav"), rows())
        // The same name still reports a rename.
        rename("a")
        waitUntil { "Renamed to a." in texts() && rows() == listOf("a.wav") }
    }

    @Test
    fun renameNeedsOneRow() {
        openList("a" to 1000, "b" to 1000)
        row("a.wav").performLongClick()
        row("b.wav").performLongClick()
        TestHost.idle()
        // With two rows selected, rename is disabled.
        assertEquals(false, bottomItem(R.id.action_rename).isEnabled)
        // A click while in the action mode unselects b, giving 1/2 and enabling rename.
        row("b.wav").performClick()
        TestHost.idle()
        assertEquals("1/2", modeTitle())
        assertEquals(true, bottomItem(R.id.action_rename).isEnabled)
    }

    @Test
    fun othersRecordingsNeedConsent() {
        openList("a" to 1000, "b" to 1000, "c" to 1000)
        // Recordings the app made before it was installed again: MediaStore counts them as another app's.
        activity.contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put("owner_package_name", "com.example.earlier") }, null, null)
        // The app's own prompt, shown before it asks for the system's consent.
        val ask = "Access to this file was lost. Allow access again?"
        row("a.wav").performLongClick()
        row("b.wav").performLongClick()
        TestHost.idle()
        clickBottom(R.id.action_delete)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { dialogText() == ask }
        // Accepting the prompt goes on to the system's consent request.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The user is asked about each recording in turn.
        Host.answerMediaConsent(activity, true)
        // After the first consent one recording is gone.
        waitUntil { rows().size == 2 }
        Host.answerMediaConsent(activity, true)
        waitUntil { rows() == listOf("c.wav") && "b.wav was deleted." in texts() }

        row("c.wav").performLongClick()
        TestHost.idle()
        rename("memo")
        waitUntil { dialogText() == ask }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Consent refused: nothing is renamed and no dialog stays open.
        Host.answerMediaConsent(activity, false)
        TestHost.idle(1000)
        assertEquals(listOf("c.wav"), rows())
        assertEquals(null, dialogText())
        // A second try asks again.
        rename("memo")
        waitUntil { dialogText() == ask }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.answerMediaConsent(activity, true)
        waitUntil { rows() == listOf("memo.wav") && "Renamed to memo." in texts() }
    }

    /** The screen is turned while the system asks for consent: the answer still reaches the rename. */
    @Test
    fun consentOutlivesRecreation() {
        val controller = TestHost.startMain { TestHost.addRecording("c.wav", 1000) }
        activity = controller.get()
        activity.contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put("owner_package_name", "com.example.earlier") }, null, null)
        TestHost.openMediaList(activity)
        waitUntil { list.childCount == 1 }
        row("c.wav").performLongClick()
        TestHost.idle()
        rename("memo")
        waitUntil { dialogText() == "Access to this file was lost. Allow access again?" }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Keeps the activity that made the request, so the answer can be given to it together with
        // the recreated one.
        val asked = activity
        activity = controller.recreate().get()
        Host.answerMediaConsent(asked, true, activity)
        waitUntil { rows() == listOf("memo.wav") }
    }

    @Test
    fun share() {
        openList("a" to 1000, "b" to 1000)
        // An app on the device that takes shared audio.
        val target = ComponentName("com.example.share", "com.example.share.ShareActivity")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(target)
            listOf(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE).forEach {
                addIntentFilterForActivity(target, IntentFilter(it, "audio/*"))
            }
        }
        // The expected content URIs, built from each recording's _id under external_primary.
        val uris = listOf("a.wav", "b.wav").map { name ->
            activity.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_display_name = ?", arrayOf(name), null)!!
                    .use { it.moveToFirst(); Uri.parse("content://media/external_primary/audio/media/" + it.getLong(0)) }
        }
        fun share(): Intent {
            // Clicks appcompat's default-activity button, which starts the share straight to the
            // default target.
            activity.findViewById<View>(androidx.appcompat.R.id.default_activity_button).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        // One row selected shares through ACTION_SEND with a single stream.
        row("a.wav").performLongClick()
        TestHost.idle()
        share().let {
            assertEquals(target, it.component)
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals(uris[0], it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
        // A second row selected switches to ACTION_SEND_MULTIPLE with both URIs in order.
        row("b.wav").performLongClick()
        TestHost.idle()
        share().let {
            assertEquals(Intent.ACTION_SEND_MULTIPLE, it.action)
            assertEquals(uris, it.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
        }
    }
}
