/*
 * Shows a non-cancelable yes/cancel alert after media store permission is denied, and reports the
 * choice to the host through RequestRetryListener. onAttach captures the listener before
 * onCreateDialog builds the buttons, so the button handlers can call it. If the host does not
 * implement the interface, either button only dismisses the dialog.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer.q

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class DeniedMediaStoreMessageDialogFragment : AppCompatDialogFragment() {
    private var listener: RequestRetryListener? = null
    private var viewCache: HashMap<Any, Any>? = null

    companion object {
        fun newInstance(): DeniedMediaStoreMessageDialogFragment {
            return DeniedMediaStoreMessageDialogFragment()
        }
    }

    interface RequestRetryListener {
        fun onRetry()
        fun onCancel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context, normally the activity, is checked, so a parent fragment that
        // implements the interface is not picked up.
        if (context is RequestRetryListener) {
            Logger.verbose("set RequestRetryListener")
            listener = context
        } else {
            Logger.info("not implements RequestRetryListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("DeniedMediaStoreMessageDialogFragment session_start")

        val dialog = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
        dialog.setMessage(R.string.permission_denied_transfer_message)
        // Each button dismisses the dialog first and then calls the listener, so the callback runs
        // while the dialog is already closing.
        dialog.setPositiveButton(R.string.dialog_btn_yes) { _, _ ->
            dismiss()
            listener?.onRetry()
        }
        dialog.setNegativeButton(R.string.dialog_btn_cancel) { _, _ ->
            dismiss()
            listener?.onCancel()
        }
        // Both the builder flag and the fragment's isCancelable are set to false, so back press
        // and outside touches cannot close the dialog and one of the two buttons must be chosen.
        dialog.setCancelable(false)

        isCancelable = false

        return dialog.create()
    }

    override fun onDestroyView() {
        Logger.debug("DeniedMediaStoreMessageDialogFragment session_end")
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
