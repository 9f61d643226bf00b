/*
 * Robolectric tests that start MainActivity with recordings seeded through TestHost, open the
 * recordings list, and drive its RecyclerView rows, the media_controller panel, the toolbar title
 * and the playback notification. Each test calls open first, which sets the activity that every
 * view helper reads, and the helpers look views up afresh on each use because the list fragment's
 * view can be rebuilt. Loading and playback run asynchronously, so checks poll with waitUntil or
 * row rather than asserting at once. stopPlayer runs after every test and stops the shared media
 * service, so no playback carries into the next test.
 */
package jp.gr.java_conf.gibsonnishi

import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.TestHost.addRecording
import jp.gr.java_conf.gibsonnishi.TestHost.clickBottomBarItem
import jp.gr.java_conf.gibsonnishi.TestHost.idle
import jp.gr.java_conf.gibsonnishi.TestHost.openMediaList
import jp.gr.java_conf.gibsonnishi.TestHost.startMain
import jp.gr.java_conf.gibsonnishi.TestHost.texts
import jp.gr.java_conf.gibsonnishi.TestHost.waitUntil
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.stubs.Host
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.MediaListDataObserver
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.ViewLifecycleDataObserverRegistrar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.ZoneId

/** The recordings list: listing, playing a row or the selected rows, and the player's controls. */
@RunWith(RobolectricTestRunner::class)
class MediaListTest {
    /**
     * Set by open; every helper below dereferences it, so using one before open throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter, not a stored view: each access calls findViewById again and so sees the current
     * RecyclerView after the fragment's view is detached and re-attached.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)
    private val panel get() = activity.findViewById<View>(R.id.media_controller)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Idles after the click so the work the click posts runs before the caller's next check.
     */
    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }
    /**
     * The tests read the player's state from this title: notification_playing_title while playing,
     * notification_pause_text while paused, toolbar_list_title once the panel is closed.
     */
    private val toolbarTitle get() = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.tool_bar).title.toString()
    /**
     * Looks the notification up by its fixed id and returns null when none is posted.
     */
    private val notification get() = shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(45924)

    /** Stops the player, so that it plays on in no later test. */
    @After
    fun stopPlayer() {
        // Sends "action_stop" straight to the service's onStartCommand with start id 1, then idles
        // so the stop takes effect before the next test starts.
        TestHost.mediaService.onStartCommand(Intent("action_stop"), 0, 1)
        idle()
    }

    /** Starts the app with the [recordings] it saved before and opens the list. */
    private fun open(recordings: () -> Unit = {}) {
        // startMain runs the recordings lambda as its before hook, so the recordings exist before
        // the activity first queries them; get() returns the started activity.
        activity = startMain(before = recordings).get()
        openMediaList(activity)
    }

    /**
     * Searches only the children the RecyclerView has attached, so a row scrolled off screen is
     * never found and the wait times out; it returns the first child whose texts include name.
     */
    private fun row(name: String): View {
        waitUntil { (0 until list.childCount).any { name in texts(list.getChildAt(it)) } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }
    }

    /** Waits for the panel to show [title] playing (the toolbar says so) at [from] ms or later. */
    private fun waitPlaying(title: String, from: Long = 0) = waitUntil {
        // All conditions must hold in the same poll; from is compared with the seek bar's progress
        // in ms, so waitPlaying("memo", 2000) returns only after at least two seconds have played.
        panel.isShown && text(R.id.media_title) == title && toolbarTitle == activity.getString(R.string.notification_playing_title) &&
                activity.findViewById<SeekBar>(R.id.playSeekBar).progress >= from
    }

    /**
     * Builds the epoch ms of 14:30:05 local time on the given day, so the list, which formats in
     * local time, shows that same clock time whatever the zone.
     */
    private fun at(day: Int) = LocalDateTime.of(2024, 5, day, 14, 30, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun listShowsRecordingsNewestFirst() {
        // The order of addition differs from the expected order of display: rows are sorted by
        // modified time, newest first, so day 5, then day 3, then day 1. card.wav goes on the SD
        // volume, named by its lower-case uuid.
        open {
            addRecording("old.wav", 2000, modified = at(1))
            addRecording("card.wav", 61000, Host.SD_UUID.lowercase(), at(3))
            addRecording("new.wav", 3000, modified = at(5))
        }
        waitUntil { list.childCount == 3 }
        // Columns are name, duration as mm:ss, size and modification time; 3000 ms shows as 00:03
        // and 61000 ms as 01:01.
        assertEquals(listOf("new.wav", "00:03", "49KB", "2024/05/05 14:30:05"), texts(list.getChildAt(0)))
        assertEquals(listOf("card.wav", "01:01", "1MB", "2024/05/03 14:30:05"), texts(list.getChildAt(1)))
        assertEquals(listOf("old.wav", "00:02", "33KB", "2024/05/01 14:30:05"), texts(list.getChildAt(2)))
        val icons = (0..2).map { shadowOf(list.getChildAt(it).findViewById<ImageView>(R.id.storage_icon).drawable).createdFromResId }
        // The storage icon follows the row's volume: only the SD row gets icon_sd.
        assertEquals(listOf(R.mipmap.icon_ram, R.mipmap.icon_sd, R.mipmap.icon_ram), icons)
        // Once rows are loaded, neither the empty text nor the blocking overlay may remain.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.blockScreen).visibility)
    }

    @Test
    fun emptyListShowsEmptyTextWithoutOverlay() {
        open()
        waitUntil { activity.findViewById<View>(R.id.empty).isShown }
        // The extra two seconds give a delayed overlay or loading indicator time to appear before
        // the checks require both to stay hidden.
        idle(2000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.blockScreen).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.file_loading).visibility)
    }

    @Test
    fun newRecordingReloadsTheListWithoutLeavingObservers() {
        open { addRecording("old.wav", modified = at(1)) }
        row("old.wav")
        // Added while the activity runs, so the new row can only appear through the list reacting
        // to the MediaStore change.
        addRecording("new.wav", modified = at(2))
        row("new.wav")
        // Only the list's current source still listens for changes.
        assertEquals(1, shadowOf(activity.contentResolver).getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).size)
    }

    @Test
    fun listViewRecreatedTwiceKeepsItsAdapterObserver() {
        open { addRecording("memo.wav") }
        row("memo.wav")
        val fragments = activity.supportFragmentManager
        val fragment = fragments.findFragmentByTag("MediaListFragment")!!
        // A ViewLifecycleDataObserverRegistrar for the list's adapter is added to the fragment's
        // lifecycle, so it takes part in each view recreation below.
        fragment.lifecycle.addObserver(ViewLifecycleDataObserverRegistrar(list.adapter!!, MediaListDataObserver(), fragment))
        // Two detach and attach cycles each destroy and rebuild the fragment's view; the row must
        // reappear after each, which catches an observer that survives only the first rebuild.
        repeat(2) {
            fragments.beginTransaction().detach(fragment).commitNow()
            fragments.beginTransaction().attach(fragment).commitNow()
            row("memo.wav")
        }
    }

    @Test
    fun listPagesThroughManyRecordings() {
        // Modified days 1 to 25, so m25 is the first row and m1 the last.
        open { (1..25).forEach { addRecording("m$it.wav", 100, modified = at(it)) } }
        row("m25.wav")
        // Each poll scrolls to the current last position and idles; itemCount is read again every
        // pass because it can grow as further pages load, until m1 is on screen.
        waitUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); idle(); "m1.wav" in texts(list) }
        assertEquals(25, list.adapter!!.itemCount)
    }

    @Test
    fun tappedRowPlaysWithPanelAndNotification() {
        open { addRecording("memo.wav", 60_000) }
        // The panel and notification show the title without the .wav extension.
        row("memo.wav").performClick()
        waitPlaying("memo", 2000)
        assertEquals("01:00", text(R.id.total))
        // A plain string comparison works because both sides are zero-padded mm:ss.
        assertTrue(text(R.id.time) >= "00:02")
        assertEquals("memo", shadowOf(notification).contentTitle)
        assertEquals(activity.getString(R.string.notification_pause_text), notification.actions.last().title)
        // The notification's Pause and Play reach the player; a tap on it opens the app.
        notification.actions.last().actionIntent.send()
        waitUntil { toolbarTitle == activity.getString(R.string.notification_pause_text) }
        notification.actions.last().actionIntent.send()
        waitPlaying("memo")
        // The content intent starts MainActivity, seen as the application's next started activity.
        notification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun tappingThePlayingRowAgainKeepsItsPlace() {
        open { addRecording("memo.wav", 60_000) }
        row("memo.wav").performClick()
        waitPlaying("memo", 3000)
        // A second tap on the row already playing must not restart it: half a second later
        // progress is still at least 3000 ms.
        row("memo.wav").performClick()
        idle(500)
        assertTrue(activity.findViewById<SeekBar>(R.id.playSeekBar).progress >= 3000)
    }

    @Test
    fun selectedRowsPlayAsQueue() {
        open {
            addRecording("first.wav", 1000, modified = at(1))
            addRecording("skipped.wav", 60_000, modified = at(2))
            addRecording("second.wav", 60_000, modified = at(3))
        }
        // The long click starts selection with first.wav and the plain click adds second.wav;
        // skipped.wav stays unselected, so the queue plays the one-second first.wav and then
        // second.wav.
        row("first.wav").performLongClick()
        idle()
        row("second.wav").performClick()
        idle()
        clickBottomBarItem(activity, R.id.action_play)
        waitPlaying("first")
        waitPlaying("second")
        // The bottom navigation stays hidden while the queue plays.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_navigation).visibility)
    }

    @Test
    fun transportControlsDriveThePlayer() {
        open {
            addRecording("a.wav", 60_000, modified = at(1))
            addRecording("b.wav", 60_000, modified = at(2))
        }
        // Same selection pattern: the queue is a.wav, then b.wav.
        row("a.wav").performLongClick()
        idle()
        row("b.wav").performClick()
        clickBottomBarItem(activity, R.id.action_play)
        waitPlaying("a", 1000)

        // buttonPlay toggles pause; while paused the shown time must not move over three seconds.
        click(R.id.buttonPlay)
        waitUntil { toolbarTitle == activity.getString(R.string.notification_pause_text) }
        val paused = text(R.id.time)
        idle(3000)
        assertEquals(paused, text(R.id.time))
        click(R.id.buttonPlay)
        waitPlaying("a")

        // Each click advances the repeat mode one, all, off; the 300 ms idle lets the icon update
        // before it is read.
        val repeatIcons = (1..3).map {
            click(R.id.buttonRepeat)
            idle(300)
            shadowOf(activity.findViewById<ImageView>(R.id.buttonRepeat).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.exo_controls_repeat_one, R.drawable.exo_controls_repeat_all, R.drawable.exo_controls_repeat_off), repeatIcons)

        val seekBar = activity.findViewById<SeekBar>(R.id.playSeekBar)
        // A tap at the middle of the bar moves progress to about half of the 60-second track,
        // which the 25000 ms check accepts.
        touch(seekBar, MotionEvent.ACTION_DOWN)
        touch(seekBar, MotionEvent.ACTION_UP)
        waitPlaying("a", 25_000)

        // Next and previous step through the queue: a to b and back to a.
        click(R.id.button_next)
        waitPlaying("b")
        click(R.id.button_previous)
        waitPlaying("a")

        // Closing hides the panel, restores the list title and removes every notification.
        click(R.id.buttonClose)
        waitUntil { !panel.isShown && toolbarTitle == activity.getString(R.string.toolbar_list_title) }
        waitUntil { shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty() }
    }

    /** A finger on the middle of [view]. */
    private fun touch(view: View, action: Int) {
        // The same uptime serves as down time and event time, with metaState 0, for a single tap.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.width / 2f, view.height / 2f, 0))
        idle()
    }
}
