/*
 * Lets the user pick one of six sort orders from a single-choice list. Tapping a row only updates
 * the local choice. On OK, the chosen index goes to the ListViewModel shared with the parent
 * fragment, and cancelling leaves the current order unchanged.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import javax.inject.Inject

class SortDialogFragment : DaggerDialogFragment() {

    @Inject
    lateinit var storeProvider: ViewModelFactory
    @Inject
    lateinit var resourceProvider: ResourceProvider
    lateinit var store: ListViewModel
    /**
     * Index into sortLabels, from 0 to 5; the default 5 is the last label, date descending.
     */
    private var selectedItem = 5

    companion object Factory {
        fun newInstance(selectedItem: Int): SortDialogFragment = SortDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("selected_item_key", selectedItem)
            }
        }
    }

    /**
     * A row's position in this array is the index sent to setSortOrder, so reordering the array
     * changes which order each row requests.
     */
    private fun sortLabels(): Array<CharSequence> =
        arrayOf(
            resourceProvider.getString(R.string.sort_text_name_asc),
            resourceProvider.getString(R.string.sort_text_name_desc),
            resourceProvider.getString(R.string.sort_text_size_asc),
            resourceProvider.getString(R.string.sort_text_size_desc),
            resourceProvider.getString(R.string.sort_text_date_asc),
            resourceProvider.getString(R.string.sort_text_date_desc)
        )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("SortDialogFragment session_start")
        store = storeProvider.getFragmentViewModel(requireParentFragment(), ListViewModel::class)
        // Re-read from arguments every time the dialog is built. The fallback 5 applies only when
        // there are no arguments, because a bundle without the key yields 0.
        selectedItem = arguments?.getInt("selected_item_key") ?: 5

        return AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
            .setTitle(R.string.menu_text_sort)
            .setSingleChoiceItems(sortLabels(), selectedItem) { _, which ->
                selectedItem = which
            }
            .setPositiveButton(R.string.dialog_btn_ok) { _, _ ->
                store.actionCreator.setSortOrder(selectedItem)
            }
            .setNegativeButton(R.string.dialog_btn_cancel, SortCancelListener)
            .create()
    }

    override fun onDestroyView() {
        Logger.debug("SortDialogFragment session_end")
        super.onDestroyView()
    }

    /**
     * Empty on purpose: the dialog closes on click and the previous sort order stays.
     */
    private object SortCancelListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {

        }
    }

}
