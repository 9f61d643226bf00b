/*
 * Starts the app through `TestHost` and checks the first screen. It checks the application class,
 * the `RecordingFragment` placed in `fragment_layout`, that every `@Inject` field of the activity
 * and fragment holds an object of its type, the layout's room and banner, and the texts shown.
 */
package jp.gr.java_conf.gibsonnishi

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: App builds its Dagger graph and MainActivity shows the recording screen with its banner place. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startReachesRecordingScreen() {
        val activity = TestHost.startMain().get()
        assertTrue(activity.application is App)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)
        assertTrue(fragment is RecordingFragment)
        // DaggerAppComponent's raw providers must have put an object of each @Inject field's type there.
        val injected = listOf(activity, fragment!!).flatMap { target ->
            target.javaClass.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.map { target to it }
        }
        // `declaredFields` covers only each class's own fields, not inherited ones, and the
        // activity and fragment together declare three. Adding or removing an injected field
        // changes this count.
        assertEquals(3, injected.size)
        for ((target, field) in injected) {
            // Injected fields may be non-public, so reflection needs access. `isInstance` is false
            // for null, so an unfilled field fails with the field named in the message.
            field.isAccessible = true
            assertTrue(field.toString(), field.type.isInstance(field.get(target)))
        }
        // The screen gets the room between the toolbar and the banner place.
        assertTrue(activity.findViewById<View>(R.id.fragment_layout).height > 0)
        assertTrue(activity.findViewById<ViewGroup>(R.id.adView).getChildAt(0) is AdView)
        val texts = TestHost.texts(activity.window.decorView)
        // "00:00.00" is the timer before recording; the others are the app name, the stop text and
        // the list button's title.
        assertTrue(texts.toString(), texts.containsAll(listOf(activity.getString(R.string.app_name), "00:00.00",
                activity.getString(R.string.notification_stop_text), activity.getString(R.string.toolbar_list_title))))
        // Any shown text holding "Hz" is taken as the sampling-rate information.
        assertTrue(texts.toString(), texts.any { "Hz" in it })
    }
}
