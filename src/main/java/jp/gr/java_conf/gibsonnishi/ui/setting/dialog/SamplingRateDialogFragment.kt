/*
 * Shows a single-choice dialog of six sample-rate labels, with the row passed to newInstance
 * preselected. Tapping a row sends that row's position to the settings store's action creator and
 * closes the dialog, while the close button only closes it. onCreateDialog must assign store
 * before any tap, because the click listener dereferences it.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingViewModel

class SamplingRateDialogFragment : DaggerDialogFragment() {

    @Inject lateinit var storeProvider: ViewModelFactory
    @Inject lateinit var resourceProvider: ResourceProvider
    lateinit var store: SettingViewModel

    /**
     * Array order defines the index handed to setSamplingRate: position 0 is the 8000 label up to
     * position 5 for the 48000 label, so reordering these entries changes which index each label
     * sends.
     */
    private fun sampleRateLabels(): Array<CharSequence> = arrayOf(
        resourceProvider.getString(R.string.category_quality_sample_rate_8000),
        resourceProvider.getString(R.string.category_quality_sample_rate_11025),
        resourceProvider.getString(R.string.category_quality_sample_rate_16000),
        resourceProvider.getString(R.string.category_quality_sample_rate_22050),
        resourceProvider.getString(R.string.category_quality_sample_rate_44100),
        resourceProvider.getString(R.string.category_quality_sample_rate_48000)
    )

    companion object {
        fun newInstance(selectedItem: Int): SamplingRateDialogFragment =
            SamplingRateDialogFragment().apply {
                // The key must match the one read in onCreateDialog, and the int stored is a list
                // position in sampleRateLabels, not a rate in hertz.
                arguments = Bundle().apply { putInt("selected_item_key", selectedItem) }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("SamplingRateDialogFragment session_start")
        // store is lateinit, so this assignment has to come before the listener below can run.
        store = storeProvider.getFragmentViewModel(this, SettingViewModel::class)
        // A missing arguments bundle falls back to position 0, the 8000 label.
        val selectedItem = arguments?.getInt("selected_item_key") ?: 0

        return AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle).apply {
            setTitle(R.string.category_quality_sample_rate)
            // which is the tapped row's position, passed unchanged; for example, tapping the fifth
            // row, the 44100 label, sends 4.
            setSingleChoiceItems(
                sampleRateLabels(),
                selectedItem,
                DialogInterface.OnClickListener { _, which ->
                    store.actionCreator.setSamplingRate(which)
                    // Dismissing right after the action means one tap both applies the choice and
                    // closes the dialog.
                    dismiss()
                }
            )
            // The listener ignores the click, so this button only dismisses the dialog.
            setNegativeButton(R.string.dialog_btn_close, SamplingRateNoOpListener)
        }.create()
    }

    override fun onDestroyView() {
        Logger.debug("SamplingRateDialogFragment session_end")
        super.onDestroyView()
    }
}
