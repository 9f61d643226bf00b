/*
 * Asks the user for a new name in a text field prefilled with the current name. On confirm, it
 * sends the entered text to the ListViewModel shared with the parent fragment.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import javax.inject.Inject

class RenameDialogFragment : DaggerDialogFragment() {

    @Inject
    lateinit var storeProvider: ViewModelFactory
    @Inject
    lateinit var resourceProvider: ResourceProvider
    lateinit var store: ListViewModel


    companion object Factory {
        fun newInstance(fileName: String): RenameDialogFragment = RenameDialogFragment().apply {
            arguments = Bundle().apply {
                putString("name_key", fileName)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("RenameDialogFragment session_start")
        // Scoped to the parent fragment, so the name reaches the same store the parent observes;
        // this dialog must therefore be shown as a child fragment.
        store = storeProvider.getFragmentViewModel(
            requireParentFragment(),
            ListViewModel::class
        )

        // Missing arguments fall back to an empty field.
        val name = arguments?.getString("name_key") ?: ""

        @SuppressLint("InflateParams")
        val dialogView = View.inflate(context, R.layout.input_dialog, null)
        val editText = dialogView.findViewById<EditText>(R.id.dialog_edittext)
        editText.apply {
            setText(name)
            // Puts the cursor after the last character, so typing appends. For example, with
            // "memo.m4a" the cursor goes to position 8.
            setSelection(name.length)
        }

        return AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
            .setTitle(R.string.menu_text_change_name)
            .setView(dialogView)
            .setPositiveButton(R.string.menu_text_change_name) { _, _ ->
                if (editText.text.isNotEmpty()) store.actionCreator.sendNewName(editText.text.toString())
            }
            .setNegativeButton(R.string.dialog_btn_cancel, RenameCancelListener)
            .setCancelable(false)
            .create()
    }

    override fun onDestroyView() {
        Logger.debug("RenameDialogFragment session_end")
        super.onDestroyView()
    }

    /**
     * Does nothing, because the AlertDialog dismisses itself on any button click, so cancel needs
     * no extra step.
     */
    private object RenameCancelListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
        }
    }

}
