/*
 * Shows a warning about legacy files in a dialog that only its OK button closes, since the dialog
 * can't be cancelled.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class WarningMessageDialogFragment : DialogFragment() {

    companion object WarningMessageDialogFactory {
        fun newInstance(): WarningMessageDialogFragment {
            return WarningMessageDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("WarningMessageDialogFragment session_start")

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
        builder.setMessage(R.string.legacy_files_warning_message)
        // OK needs no handler, because AlertDialog closes itself after any button click.
        builder.setPositiveButton(R.string.dialog_btn_ok, OkNoOpListener)
        builder.setCancelable(false)

        // DialogFragment applies its own cancelable flag to the dialog, so this call is what
        // blocks back presses and outside touches.
        setCancelable(false)

        return builder.create()
    }

    override fun onDestroyView() {
        Logger.debug("WarningMessageDialogFragment session_end")
        super.onDestroyView()
    }

}
