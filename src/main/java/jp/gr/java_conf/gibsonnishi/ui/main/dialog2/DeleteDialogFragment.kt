/*
 * Asks the user to confirm deleting one or more files and passes the confirmation to the list
 * screen's view model. newInstance packs the file name and count into the fragment arguments, and
 * onCreateDialog reads them back to choose a singular or plural message. The view model is fetched
 * with the parent fragment as its scope, so the dialog and its host share one ListViewModel.
 * Pressing delete calls requestDelete(true) on its actionCreator, while cancel only closes the
 * dialog.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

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

class DeleteDialogFragment : DaggerDialogFragment() {

    companion object {
        private const val NAME_KEY = "name_key"
        private const val DELETE_FILE_COUNT_KEY = "delete_file_count_key"

        /**
         * Values go in a Bundle rather than constructor parameters because the framework recreates
         * fragments with the no-argument constructor and restores their arguments.
         */
        fun newInstance(fileName: String, fileCount: Int): DeleteDialogFragment {
            val fragment = DeleteDialogFragment()
            val bundle = Bundle()
            bundle.putString(NAME_KEY, fileName)
            bundle.putInt(DELETE_FILE_COUNT_KEY, fileCount)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Inject
    lateinit var storeProvider: ViewModelFactory

    @Inject
    lateinit var resourceProvider: ResourceProvider

    lateinit var store: ListViewModel

    object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, id: Int) {
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("DeleteDialogFragment session_start")
        // requireParentFragment throws IllegalStateException if this dialog was not shown from
        // within a fragment, for example when shown through the activity's fragment manager.
        store = storeProvider.getFragmentViewModel(requireParentFragment(), ListViewModel::class)

        // Missing arguments fall back to an empty name and a count of 0. Bundle.getInt also yields
        // 0 for an absent key.
        val deleteFileName = arguments?.getString(NAME_KEY) ?: ""
        val deleteFileCount = arguments?.getInt(DELETE_FILE_COUNT_KEY) ?: 0

        // Only counts above 1 use the plural text: a count of 3 formats the name and 3, while 1 or
        // the fallback 0 formats just the name.
        val deleteMsg = if (deleteFileCount > 1) {
            resourceProvider.getFormattedString(R.string.menu_text_delete_multiple_msg, deleteFileName, deleteFileCount)
        } else {
            resourceProvider.getFormattedString(R.string.menu_text_delete_msg, deleteFileName)
        }
        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle).apply {
            setTitle(R.string.menu_text_delete)
            setMessage(deleteMsg)
            setPositiveButton(R.string.menu_text_delete) { _, _ ->
                store.actionCreator.requestDelete(true)
            }
            setNegativeButton(R.string.dialog_btn_cancel, CancelClickListener)
            setCancelable(false)
        }
        return builder.create()
    }

    override fun onDestroyView() {
        Logger.debug("DeleteDialogFragment session_end")
        super.onDestroyView()
    }
}
