/*
 * Checks that every layout turns into the binding class the code expects and that the binding has
 * found each of its views. Each layout id is mapped to an expected class. Layouts a screen
 * inflates go through DataBindingUtil.inflate, and row layouts through a plain inflate followed by
 * DataBindingUtil.bind. Every resulting binding is then checked for its type and for null view
 * fields.
 */
package jp.gr.java_conf.gibsonnishi

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import java.lang.reflect.Modifier
import jp.gr.java_conf.gibsonnishi.databinding.ListFragmentBinding
import jp.gr.java_conf.gibsonnishi.databinding.ListItemBaseBinding
import jp.gr.java_conf.gibsonnishi.databinding.MediaControllerBinding
import jp.gr.java_conf.gibsonnishi.databinding.PagerBinding
import jp.gr.java_conf.gibsonnishi.databinding.PlaybackListBinding
import jp.gr.java_conf.gibsonnishi.databinding.ProgressItemBinding
import jp.gr.java_conf.gibsonnishi.databinding.RecordingFragmentBinding
import jp.gr.java_conf.gibsonnishi.databinding.RecordingItemBaseBinding
import jp.gr.java_conf.gibsonnishi.databinding.SingleViewBaseBinding
import jp.gr.java_conf.gibsonnishi.databinding.StartPopupBinding
import jp.gr.java_conf.gibsonnishi.databinding.StorageFragmentBinding
import jp.gr.java_conf.gibsonnishi.databinding.StorageInfoBinding
import jp.gr.java_conf.gibsonnishi.databinding.ToolbarFrameBinding
import jp.gr.java_conf.gibsonnishi.databinding.TransferProgressBinding
import jp.gr.java_conf.gibsonnishi.dialog.binding.DialogBindingBase
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The layouts and their committed binding classes, joined by the DataBinderMapperImpl the build lacks. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /**
     * Each layout gives the binding type its screen declares, with every view of the binding there
     * (a missing one is a null the code reads in some branch). Rows are bound from their tag, as
     * their view holders do; the rest are inflated.
     */
    @Test
    fun layoutsInflateThroughTheirBindings() {
        // Inflating through a context themed with NoActionBarTheme lets theme attributes in the
        // layouts resolve as they would in the app's screens.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.NoActionBarTheme)
        val inflater = LayoutInflater.from(context)
        // Values may be base classes. isInstance passes for any subclass, so
        // activity_sd_card_permission only has to produce some DialogBindingBase.
        val inflated = mapOf(
                R.layout.activity_main to ToolbarFrameBinding::class.java,
                R.layout.activity_setting to ListFragmentBinding::class.java,
                R.layout.recording_fragment to RecordingFragmentBinding::class.java,
                R.layout.media_list_fragment to PlaybackListBinding::class.java,
                R.layout.media_controller to MediaControllerBinding::class.java,
                R.layout.activity_media_transfer to StorageFragmentBinding::class.java,
                R.layout.storage_information to StorageInfoBinding::class.java,
                R.layout.transfer_progress to TransferProgressBinding::class.java,
                R.layout.activity_legacy_files to StartPopupBinding::class.java,
                R.layout.fragment_move_status to ProgressItemBinding::class.java,
                R.layout.fragment_move to SingleViewBaseBinding::class.java,
                R.layout.fragment_tutorial to PagerBinding::class.java,
                R.layout.activity_sd_card_permission to DialogBindingBase::class.java)
        val bound = mapOf(
                R.layout.item_list_media to RecordingItemBaseBinding::class.java,
                R.layout.item_setting_contents to ListItemBaseBinding::class.java,
                R.layout.item_setting_separator to SingleViewBaseBinding::class.java)
        // A throwaway parent lets root layout parameters resolve. attachToRoot is false, so no
        // view is ever added to it.
        val parent = FrameLayout(context)
        // The two maps share no layout id. If one did, the bound entry would replace the inflated
        // one, because the right side of + wins.
        val bindings = inflated.mapValues { DataBindingUtil.inflate<ViewDataBinding>(inflater, it.key, parent, false) } +
                bound.mapValues { DataBindingUtil.bind<ViewDataBinding>(inflater.inflate(it.key, parent, false)) }
        for ((layout, type) in inflated + bound) {
            val name = context.resources.getResourceEntryName(layout)
            val binding = bindings[layout]
            // isInstance is false for null, so a layout that produced no binding fails here with
            // its resource name, e.g. activity_main, as the message. The same check keeps the !!
            // below from throwing.
            assertTrue(name, type.isInstance(binding))
            // Walks from the concrete binding up through its superclasses and stops before
            // ViewDataBinding. View fields declared on base bindings such as ListItemBaseBinding
            // are therefore checked too, while ViewDataBinding's own fields and all static fields
            // are left out.
            generateSequence<Class<*>>(binding!!.javaClass) { it.superclass }.takeWhile { it != ViewDataBinding::class.java }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { Modifier.isPublic(it.modifiers) && !Modifier.isStatic(it.modifiers) }
                    .forEach { assertNotNull("$name: ${it.name}", it.get(binding)) }
        }
    }
}
