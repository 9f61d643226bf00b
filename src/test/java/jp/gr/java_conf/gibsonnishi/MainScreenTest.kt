/*
 * Robolectric tests drive MainActivity and the screens it opens through real clicks, menu actions
 * and activity controllers. They then read back started intents, dialogs found by fragment tag,
 * the toolbar's title and colour, and the "TimeElapsed" preferences. Helpers wrap the repeated
 * steps: startMain's lambda seeds state before the screen starts, record and saveMemo take the
 * toolbar to the recording title and back to the app name, and usedFor writes the rating counters.
 * Nearly every step is followed by idle or waitUntil, because the app's work lands on later looper
 * turns or worker threads. Tests that leave a recording, player or transfer running end it before
 * returning, since the host's microphone, media service and MediaStore carry over to later tests.
 */
package jp.gr.java_conf.gibsonnishi

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.TestHost.idle
import jp.gr.java_conf.gibsonnishi.TestHost.startMain
import jp.gr.java_conf.gibsonnishi.TestHost.texts
import jp.gr.java_conf.gibsonnishi.TestHost.waitUntil
import jp.gr.java_conf.gibsonnishi.flux.binding.AutoClearedLifecycle
import jp.gr.java_conf.gibsonnishi.flux.binding.autoCleared
import jp.gr.java_conf.gibsonnishi.livedata.PublisherConverter
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.MoveFilesService
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity
import jp.gr.java_conf.gibsonnishi.ui.main.MainActivity
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaListFragment
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragment
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity
import jp.gr.java_conf.gibsonnishi.stubs.Host
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.reactivestreams.Publisher
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen: permissions, start-up redirects, toolbar, options menu, rating prompt, banner; the view and LiveData helpers. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Read on every access, so it always gives the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in a day, 24*60*60*1000 = 86,400,000, which usedFor multiplies by the day
     * count.
     */
    private val day = 24L * 60 * 60 * 1000

    /**
     * Gives null when the fragment is absent, is not a DialogFragment or has no dialog yet, so
     * tests can assert that a dialog is gone with assertNull.
     */
    private fun dialog(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog as AlertDialog?

    private fun reviewDialog(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentByTag("RecordingFragment")!!.childFragmentManager
            .findFragmentByTag("ReviewDialogFragment") as? DialogFragment)?.dialog as AlertDialog?

    /** A recording in the folder older versions saved to (myVoiceMemo/ on the primary volume). */
    private fun addOldRecording() {
        // Inserts a MediaStore row only, with no file written; the start-up check finds it under
        // myVoiceMemo/ on the primary volume and shows the legacy warning.
        context.contentResolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), ContentValues().apply {
            put(MediaStore.Audio.Media.RELATIVE_PATH, "myVoiceMemo/")
            put(MediaStore.Audio.Media.DISPLAY_NAME, "old.wav")
            put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav")
        })
    }

    /**
     * Idles first, so a start posted by a click has happened by now; nextStartedActivity pops the
     * queue, so each call gives the next start, or null when none is left.
     */
    private fun startedActivity(activity: Activity): Intent? {
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    private fun toolbar(activity: Activity) = activity.findViewById<Toolbar>(R.id.tool_bar)

    /** The colour under the toolbar's background, the last one when it fades from one to another. */
    private fun color(background: Drawable): Int = when (background) {
        is TransitionDrawable -> color(background.getDrawable(1))
        is LayerDrawable -> (background.getDrawable(0) as ColorDrawable).color
        else -> error("unexpected $background")
    }

    /**
     * The toolbar switching to the recording title is the sign that the recording state has
     * reached the UI.
     */
    private fun record(activity: Activity) {
        activity.findViewById<View>(R.id.recording_button).performClick()
        waitUntil { toolbar(activity).title == context.getString(R.string.toolbar_recording_title) }
    }

    /** Records a moment and saves it with the done button. */
    private fun saveMemo(activity: Activity) {
        record(activity)
        // Lets the recording run for about 200 ms before done is pressed, so there is something to
        // save.
        Thread.sleep(200)
        activity.findViewById<View>(R.id.button_rec_done).performClick()
        // The app name coming back means the save ended; the extra 300 ms idle lets work that
        // follows a save, such as the rating check, run before the caller looks.
        waitUntil { toolbar(activity).title == context.getString(R.string.app_name) }
        idle(300)
    }

    /** The rating state of a copy of this version in use for [days] days and [saves] saves. */
    private fun usedFor(days: Long, saves: Int) {
        // Writes the rating state directly: previous version 1, the save count, and a start time
        // days*day ago, so days = 5 moves it back 432,000,000 ms. commit writes synchronously, so
        // the lambda passed to startMain has finished writing before the screen reads it.
        context.getSharedPreferences("TimeElapsed", Context.MODE_PRIVATE).edit()
            .putLong("previous_version_key", 1)
            .putInt("start_upC_count_key", saves)
            .putLong("startup_time_in_millis_key", System.currentTimeMillis() - days * day).commit()
    }

    /**
     * Read after the app has written opt-out or reset the start time.
     */
    private val rating get() = context.getSharedPreferences("TimeElapsed", Context.MODE_PRIVATE)

    @Test
    fun refusedPermissionsShowDeniedDialogUntilGrantedInSettings() {
        // With grant = false the permissions are refused, so the denied dialog shows at start-up.
        val activity = startMain(grant = false).get()
        val denied = dialog(activity, "DeniedPermissionDialogFragment")!!
        assertTrue(context.getString(R.string.permission_denied_message) in texts(denied.window!!.decorView))

        // "Permissions" after a refusal goes to the app's settings page.
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The ForResult variant keeps the request code, which receiveResult later routes the
        // result back by.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(4677, settings.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + context.packageName, settings.intent.data.toString())

        // Back from settings still refused: the dialog comes again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        val again = dialog(activity, "DeniedPermissionDialogFragment")!!
        // A new dialog instance is shown, not the old one again.
        assertTrue(again !== denied && again.isShowing)

        // Granted there: no dialog after the return.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Takes this second settings start so that its intent can be replayed as the result.
        val second = shadowOf(activity).nextStartedActivityForResult
        // The permissions are granted before the result arrives; the result is still
        // RESULT_CANCELED, as above, so the different outcome comes from the permissions held and
        // not from the result code.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(dialog(activity, "DeniedPermissionDialogFragment"))
    }

    @Test
    fun oldRecordingsOnStartOfferTheMoveAndReportItsResult() {
        // The lambda adds the old recording before the screen starts.
        val main = startMain { addOldRecording() }
        val activity = main.get()
        waitUntil { dialog(activity, "WarningLegacyDirectoryDialogFragment") != null }
        // Permissions are granted by default here, so only the legacy warning appears.
        assertNull(dialog(activity, "DeniedPermissionDialogFragment"))
        // Drops starts queued during start-up, so startedActivity gives the one caused by the
        // positive button.
        shadowOf(activity).clearNextStartedActivities()
        dialog(activity, "WarningLegacyDirectoryDialogFragment")!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val intent = startedActivity(activity)!!
        assertEquals(LegacyFilesActivity::class.java.name, intent.component!!.className)

        // The move screen runs the move; the main screen reports its result when it is back.
        main.pause().stop()
        // Built from the exact intent that the main screen started.
        val legacy = Robolectric.buildActivity(LegacyFilesActivity::class.java, intent).setup().get()
        legacy.findViewById<View>(R.id.btn_start).performClick()
        idle()
        // Pops started services until the move service, skipping others queued before it; first
        // throws if it was never started.
        val service = generateSequence { shadowOf(context).nextStartedService }.first { it.component?.className == MoveFilesService::class.java.name }
        // Robolectric does not run a started service by itself, so it is created here and given
        // one start command.
        Robolectric.buildService(MoveFilesService::class.java, service).create().startCommand(0, 1)
        // The move screen finishing marks the end of the move.
        waitUntil { legacy.isFinishing }
        main.restart().resume()
        waitUntil { context.getString(R.string.legacy_files_completed) in texts(activity.window.decorView) }
    }

    @Test
    fun startWhileTransferRunsReopensTheTransferScreen() {
        startMain()
        TestHost.addRecording("a.wav")
        // The transfer screen is built on its own, not started from the main screen.
        val transfer = Robolectric.buildActivity(MediaTransferActivity::class.java).setup().get()
        val button = transfer.findViewById<Button>(R.id.transfer_button)
        waitUntil { button.isEnabled }
        button.performClick()
        // The copy runs on a worker thread; the main thread hears of its end only when it next runs.
        val copy = File(Host.sdCard, "Music/myVoiceMemo/WAV/a.wav")
        // Polls for up to ten seconds; the loop ends either way, and a missing copy shows up in
        // the assertion below.
        val end = System.currentTimeMillis() + 10_000
        while (!copy.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Only create is run, so the redirect is expected to happen during creation.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // Drains every start the new screen queued; the assertion message lists them when the
        // transfer screen is missing.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), MediaTransferActivity::class.java.name in started)
        // The transfer ends here, not in the next test (whose MediaStore would get its writes).
        waitUntil { transfer.findViewById<Button>(R.id.close).isShown }
    }

    @Test
    fun recreatedScreenShowsTheBannerAgain() {
        val controller = startMain()
        // One child means the banner view was placed in the adView container.
        assertEquals(1, controller.get().findViewById<ViewGroup>(R.id.adView).childCount)
        // recreate destroys and rebuilds the activity, so the new instance has to add its own
        // banner.
        val again = controller.recreate().get()
        idle()
        assertEquals(1, again.findViewById<ViewGroup>(R.id.adView).childCount)
    }

    /** A fragment whose view holds a value that hears the view's lifecycle. */
    class HoldingFragment : Fragment() {
        /**
         * Lifecycle calls, in the order they arrive.
         */
        val heard = mutableListOf<String>()
        private var held: AutoClearedLifecycle by autoCleared()
        /**
         * A plain View is enough, since only the view's lifecycle matters.
         */
        override fun onCreateView(inflater: android.view.LayoutInflater, container: ViewGroup?, state: android.os.Bundle?) = View(inflater.context)
        override fun onViewCreated(view: View, state: android.os.Bundle?) {
            held = object : AutoClearedLifecycle {
                override fun onStop() { heard += "stop" }
                override fun onDestroy() { heard += "destroy" }
                override fun onResume() { heard += "resume" }
                override fun onPause() { heard += "pause" }
            }
        }
    }

    @Test
    fun viewValuesHearTheViewsStopAndLiveDataLetsGoBeforeItsSubscription() {
        // A bare FragmentActivity, not the app's, so only the autoCleared delegate is exercised.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = HoldingFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The fragment is added to an already resumed activity, so the held value hears only
        // resume.
        assertEquals(listOf("resume"), fragment.heard)
        controller.pause().stop()
        assertEquals(listOf("resume", "pause", "stop"), fragment.heard)

        // A publisher that has not called onSubscribe yet when its LiveData goes inactive.
        val data = PublisherConverter.toLiveData(Publisher<Int> { })
        val observer = Observer<Int> { }
        // Observing makes the LiveData active and removing the observer makes it inactive before
        // any subscription exists; the test passes if neither call throws.
        data.observeForever(observer)
        data.removeObserver(observer)
    }

    @Test
    fun startWhilePlayingShowsTheList() {
        val activity = startMain().get()
        // 20 seconds long, so it is still playing when the second screen starts.
        TestHost.addRecording("a.wav", 20_000)
        TestHost.openMediaList(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 1 && list.childCount == 1 }
        // The click starts playback; the one-second idle lets it begin.
        list.getChildAt(0).performClick()
        idle(1000)
        // Leaves the list, so that a list shown on the next screen comes from the playback and not
        // from the back stack.
        activity.supportFragmentManager.popBackStackImmediate()

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.fragment_layout) is MediaListFragment)
        // The player stops, so that it plays on in no later test.
        TestHost.mediaService.onStartCommand(Intent("action_stop"), 0, 1)
    }

    @Test
    fun legacyWarningStaysAwayOnlyAfterDoNotShowAgain() {
        // Reassigned as each new screen is built.
        var activity = startMain { addOldRecording() }.get()
        waitUntil { dialog(activity, "WarningLegacyDirectoryDialogFragment") != null }
        // The negative button dismisses the warning for this start only, as the next screen shows
        // it again.
        dialog(activity, "WarningLegacyDirectoryDialogFragment")!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { dialog(activity, "WarningLegacyDirectoryDialogFragment") != null }
        // The neutral button is the choice that keeps the warning away on later starts.
        dialog(activity, "WarningLegacyDirectoryDialogFragment")!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A fixed wait instead of waitUntil, since the check is that the dialog is absent.
        idle(1000)
        assertNull(dialog(activity, "WarningLegacyDirectoryDialogFragment"))
    }

    @Test
    fun toolbarFollowsRecordingStateAndBackArrowPopsTheList() {
        val activity = startMain().get()
        val toolbar = toolbar(activity)
        assertEquals(context.getString(R.string.app_name), toolbar.title)
        // color() unwraps the background to the colour it ends on.
        assertEquals(ContextCompat.getColor(context, R.color.primary), color(toolbar.background))
        assertNull(toolbar.navigationIcon)

        record(activity)
        idle()
        // Once recording, the background turns to the recording colour.
        assertEquals(ContextCompat.getColor(context, R.color.primary_rec), color(toolbar.background))
        activity.findViewById<View>(R.id.button_rec_done).performClick()
        waitUntil { toolbar.title == context.getString(R.string.app_name) }
        assertEquals(ContextCompat.getColor(context, R.color.primary), color(toolbar.background))

        TestHost.openMediaList(activity)
        assertEquals(context.getString(R.string.toolbar_list_title), toolbar.title)
        // The back arrow is the toolbar's one shown ImageButton child; single fails if none or
        // several are shown.
        val back = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single { it.isShown }
        back.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_layout) is RecordingFragment)
        assertEquals(context.getString(R.string.app_name), toolbar.title)
        assertNull(toolbar.navigationIcon)
    }

    @Test
    fun optionsMenuStartsWhatEachItemNames() {
        val activity = startMain().get()
        // Drops starts from start-up, so each startedActivity below gives the start caused by its
        // menu item.
        shadowOf(activity).clearNextStartedActivities()
        // A device with a mail app.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "com.example.mail.Compose" }
        })
        val menu = toolbar(activity).menu

        menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = startedActivity(activity)!!
        assertEquals(SettingActivity::class.java.name, settings.component!!.className)
        // The default true makes a missing extra fail, so the menu must pass false explicitly.
        assertFalse(settings.getBooleanExtra("request_permission_warning.key", true))

        menu.performIdentifierAction(R.id.action_assessment, 0)
        val review = startedActivity(activity)!!
        assertEquals(Intent.ACTION_VIEW, review.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + context.packageName, review.dataString)

        menu.performIdentifierAction(R.id.action_ad, 0)
        val developer = startedActivity(activity)!!
        assertEquals(Intent.ACTION_VIEW, developer.action)
        assertEquals("https://play.google.com/store/apps/developer?id=Examplesoft", developer.dataString)

        menu.performIdentifierAction(R.id.action_inquiry, 0)
        val mail = startedActivity(activity)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // Exact subject, including the version name and the trailing space.
        assertEquals("Inquiry about My Voice Memo v1.0 ", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Please write your inquiry here.\n\nDevice: "))
    }

    @Test
    fun optionsMenuStartsNothingWhileRecordingOrWithoutMailApp() {
        val activity = startMain().get()
        shadowOf(activity).clearNextStartedActivities()
        val menu = toolbar(activity).menu
        // No mail app is registered in this test, so the inquiry item starts nothing.
        menu.performIdentifierAction(R.id.action_inquiry, 0)
        assertNull(startedActivity(activity))

        record(activity)
        // While recording, settings is locked: nothing starts and a lock message is shown instead.
        menu.performIdentifierAction(R.id.action_settings, 0)
        assertNull(startedActivity(activity))
        assertTrue(context.getString(R.string.setting_lock) in texts(activity.window.decorView))
        // Done ends the recording, so that it records on in no later test (its microphone is the host's, shared).
        activity.findViewById<View>(R.id.button_rec_done).performClick()
        waitUntil { toolbar(activity).title == context.getString(R.string.app_name) }
    }

    @Test
    fun ratingPromptAfterTenthSaveOpensReviewPage() {
        // Nine saves over five days, so the next save is the tenth.
        val activity = startMain { usedFor(days = 5, saves = 9) }.get()
        shadowOf(activity).clearNextStartedActivities()
        saveMemo(activity)
        // The prompt lives in RecordingFragment's child fragment manager, not in the activity's
        // own.
        val prompt = reviewDialog(activity)!!
        assertTrue(context.getString(R.string.rating_title) in texts(prompt.window!!.decorView))
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val review = startedActivity(activity)!!
        assertEquals(Intent.ACTION_VIEW, review.action)
        assertEquals("https://play.google.com/store/apps/details?id=" + context.packageName, review.dataString)
        // Rating from the prompt also opts out of it.
        assertTrue(rating.getBoolean("opt_out_key", false))

        saveMemo(activity)
        // Opted out, so a further save brings no prompt.
        assertNull(reviewDialog(activity))
    }

    @Test
    fun ratingPromptCountsEachSaveOnceAndWaitsFourDays() {
        // Eight saves: the first save here makes nine and brings no prompt, the second makes ten
        // and does.
        val activity = startMain { usedFor(days = 5, saves = 8) }.get()
        shadowOf(activity).clearNextStartedActivities()
        saveMemo(activity)
        assertNull(reviewDialog(activity))
        saveMemo(activity)
        assertNotNull(reviewDialog(activity))
        reviewDialog(activity)!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        // The neutral button resets the start time to now, so it is less than a minute old.
        assertTrue(System.currentTimeMillis() - rating.getLong("startup_time_in_millis_key", 0) < 60_000)

        // "Later" starts the four days again.
        saveMemo(activity)
        // With the start time just reset, a save brings no prompt.
        assertNull(reviewDialog(activity))
        // Four days back with ten saves: the next save prompts again, so four days are enough.
        usedFor(days = 4, saves = 10)
        saveMemo(activity)
        // The negative button opts out without opening the review page.
        reviewDialog(activity)!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(rating.getBoolean("opt_out_key", false))
        assertNull(startedActivity(activity))
    }
}
