/*
 * Asks the user once, then works through a queue of recoverable media-edit security exceptions,
 * showing each one's system permission prompt in turn and reporting each outcome to a
 * RequestPermissionListener. newInstance packs the request code and the exceptions into the
 * arguments. onCreateDialog reads the code back and restores any saved queue. onStart takes over
 * the positive button, so a click fills the queue and starts the first prompt. Each result comes
 * through onActivityResult and is reported for the queue head; then the next prompt starts, or the
 * dialog dismisses once the queue is empty.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.gr.java_conf.gibsonnishi.data.repository.exception.EditRecoverableSecurityException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableSecurityExceptions
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RequestPermissionListener

@RequiresApi(Build.VERSION_CODES.Q)
class RecoverableDeletePermissionDialogFragment : DialogFragment() {

    /**
     * Resolved in onAttach. It stays null when no host implements the interface; results are then
     * still dequeued but reported nowhere.
     */
    private var listener: RequestPermissionListener? = null

    /**
     * Passed unchanged to every prompt, so all items in one queue are dispatched on the same code
     * in onRecoverableResult.
     */
    private var requestCode = -1

    /**
     * The head is always the item whose prompt is on screen. The list is emptied only by dequeuing
     * or by a new click in onStart.
     */
    private val recoverableList = ArrayList<EditRecoverableSecurityException>()

    companion object {
        @RequiresApi(Build.VERSION_CODES.Q)
        fun newInstance(recover: RecoverableSecurityExceptions, requestCode: Int):
                RecoverableDeletePermissionDialogFragment {
            val fragment = RecoverableDeletePermissionDialogFragment()
            val args = Bundle()
            args.putInt("message.key", requestCode)
            args.putParcelable("exception.key", recover)
            args.putBoolean("mode.key", true)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Try again if an unauthorized media file error occurs.
     * show system alert.
     */

    private fun startRecoverableIntent(sender: IntentSender) {
        // The prompt is started from the fragment, so its result comes back to this fragment's
        // onActivityResult. If sending fails, the rest of the queue is dropped without any
        // listener call.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startIntentSenderForResult(sender, requestCode, null, 0, 0, 0, null)
            }
        } catch (e: IntentSender.SendIntentException) {
            Logger.logException(e)
            dismiss()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun onRecoverableResult(requestCode: Int, resultCode: Int) {
        // The head is read before removal so the listener hears about the item whose prompt just
        // closed.
        val editException = recoverableList[0]

        if (resultCode == Activity.RESULT_OK) {
            // With OK, code 11 reports a delete and code 22 reports a rename with the new name.
            // Any other code reports nothing but still advances the queue.
            when (requestCode) {
                11 -> {
                    listener?.onDeleteAllowed(editException.entity)
                }
                22 -> {
                    listener?.onRenameAllowed(editException.newName,
                            editException.entity)
                }
                else -> {
                }
            }
        } else {
            // Every non-OK result, including the user declining, is reported as
            // onRecoveryPermissionDenied.
            listener?.onRecoveryPermissionDenied(editException.entity)
        }

        // Removing after reporting keeps the head aligned with the next prompt. With three queued
        // items, three results each shift the list until it is empty and the dialog closes.
        recoverableList.removeAt(0)
        if (recoverableList.isNotEmpty()) {
            startRecoverableIntent(recoverableList[0].intentSender)
        } else {
            dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.verbose("onActivityResult MediaStore")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            onRecoverableResult(requestCode, resultCode)
        } else {
            onRecoverableResult(requestCode, resultCode)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Tries the attach context first, then the host activity, then the parent fragment; the
        // first one that implements the interface is used.
        when {
            context is RequestPermissionListener -> {
                Logger.verbose("set RequestPermissionListener")
                listener = context
            }
            requireActivity() is RequestPermissionListener -> {
                Logger.verbose("set parent activity RequestPermissionListener")
                listener = requireActivity() as RequestPermissionListener
            }
            requireParentFragment() is RequestPermissionListener -> {
                Logger.info("set parent activity RequestPermissionListener")
                listener = requireParentFragment() as RequestPermissionListener
            }
            else -> {
                Logger.info("not implements RequestPermissionListener")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("RecoverableDeletePermissionDialogFragment session_start")

        // Bundle.getInt gives 0 for a missing key, so -1 remains only when there are no arguments
        // at all.
        requestCode = arguments?.getInt("message.key") ?: -1
        // The queue survives recreation, as the pending prompt's result comes to the new fragment.
        savedInstanceState?.getParcelableArrayList<EditRecoverableSecurityException>("list.key")?.let { recoverableList.addAll(it) }

        // Back presses and outside touches can't close the dialog; only Cancel, a failed send or
        // the end of the queue do.
        setCancelable(false)

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
        builder.setMessage(R.string.recover_permission_message)
        // The no-op listener only makes the button appear. onStart replaces its click handling, so
        // a click doesn't close the dialog before the prompts run.
        builder.setPositiveButton(R.string.dialog_btn_yes, PositiveNoOpListener)
        builder.setNegativeButton(R.string.dialog_btn_cancel) { _: DialogInterface, _: Int ->
            dismiss()
        }
        return builder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the queue lets a recreated fragment match the pending prompt's result to the
        // right head item.
        outState.putParcelableArrayList("list.key", recoverableList)
    }

    override fun onDestroyView() {
        Logger.debug("RecoverableDeletePermissionDialogFragment session_end")
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // onCreateDialog returns an AlertDialog, and after super.onStart the dialog is shown, so
        // its buttons exist here.
        val alert = dialog as AlertDialog

        val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        if (positiveButton != null) {
            Logger.verbose("set")
            positiveButton.setOnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Missing arguments or exceptions leave nothing to ask for, so the dialog just
                    // closes.
                    val arg = arguments ?: return@setOnClickListener dismiss()
                    val exceptions = arg.getParcelable<RecoverableSecurityExceptions>("exception.key")
                            ?: return@setOnClickListener dismiss()

                    if (exceptions.hasAnyException()) {
                        Logger.verbose("message:${exceptions.message}")
                        Logger.verbose("debug:uriToModifySize=${exceptions.uriCount}," +
                                " exceptionsSize=${exceptions.editCount}")

                        for (item in exceptions.editExceptions) {
                            Logger.verbose("debug:mediaEntity=${item.entity}")
                        }
                        for (item in exceptions.uris) {
                            Logger.verbose("debug:uri=${item}")
                        }

                        when {
                            // Both branches refill the queue from editExceptions only; the uris
                            // above are logged but not queued.
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> {
                                recoverableList.clear()
                                recoverableList.addAll(exceptions.editExceptions)
                                startRecoverableIntent(recoverableList[0].intentSender)
                            }
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                                recoverableList.clear()
                                recoverableList.addAll(exceptions.editExceptions)
                                startRecoverableIntent(recoverableList[0].intentSender)
                            }
                            else -> {
                                dismiss()
                            }
                        }
                    } else {
                        Logger.verbose("disable")
                        dismiss()
                    }
                }
            }
        }

    }
}
