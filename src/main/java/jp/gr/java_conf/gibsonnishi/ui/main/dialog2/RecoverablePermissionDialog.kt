/*
 * Asks the user, on Android 10 and later, to confirm edits that media storage blocked with
 * recoverable security exceptions, then runs each exception's system prompt one after another.
 * create() puts the exceptions and a request code into the fragment arguments. Tapping yes in
 * onStart fills a queue and launches the prompt at its head. Each result comes back through
 * onActivityResult to handleActivityResult, which tells the listener found in onAttach, removes
 * the head and then either launches the next prompt or dismisses. The queue is saved in
 * onSaveInstanceState and restored in onCreateDialog, so a recreated fragment can still handle a
 * pending result.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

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

@RequiresApi(Build.VERSION_CODES.Q)
class RecoverablePermissionDialog : DialogFragment() {
    /**
     * Read from the arguments in onCreateDialog and passed along with every launched prompt, so it
     * comes back as the code that handleActivityResult switches on.
     */
    private var requestCode: Int = -1
    /**
     * Stays null when neither the activity nor the parent fragment implements the interface; every
     * call uses ?., so results are then dropped without notice.
     */
    private var requestListener: RequestPermissionListener? = null
    /**
     * Queue of pending system prompts; the head is the one in flight. It is filled when yes is
     * tapped, drained in handleActivityResult and kept across recreation.
     */
    private var recoverableList = ArrayList<EditRecoverableSecurityException>()

    companion object Factory {
        @RequiresApi(Build.VERSION_CODES.Q)
        fun create(recover: RecoverableSecurityExceptions, requestCode: Int): RecoverablePermissionDialog {
            val dialog = RecoverablePermissionDialog()
            // Values go in arguments so they survive fragment recreation; requestCode is kept
            // under the message key.
            val bundle = Bundle().apply {
                putInt("message.key", requestCode)
                putParcelable("exception.key", recover)
                putBoolean("mode.key", true)
            }
            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Results of prompts launched by startIntentSender arrive here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.verbose("onActivityResult MediaStore")

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                handleActivityResult(requestCode, resultCode)
            }
            else -> {
                handleActivityResult(requestCode, resultCode)
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun handleActivityResult(requestCode: Int, resultCode: Int) {
        // The head is the prompt just answered; the queue must not be empty here, or this index
        // throws IndexOutOfBoundsException.
        val firstItem = recoverableList[0]

        if (resultCode == Activity.RESULT_OK) {
            // requestCode is the one passed to create()
            when (requestCode) {
                // These codes match requestCode values given to create(); any other code with
                // RESULT_OK reports nothing but still advances the queue.
                11 -> {
                    requestListener?.onDeleteAllowed(firstItem.entity)
                }

                22 -> {
                    requestListener?.onRenameAllowed(firstItem.newName, firstItem.entity)
                }
            }
        }
        else {
            // Any result other than RESULT_OK, such as a cancelled prompt, is reported as a denial
            // for the head entity.
            requestListener?.onRecoveryPermissionDenied(firstItem.entity)
        }

        // The head is removed only after the listener call that uses firstItem. A queue of three
        // prompts gives three launches, then dismiss.
        recoverableList.removeAt(0)

        // re-start request
        if (recoverableList.isNotEmpty()) {
            startIntentSender(recoverableList[0].intentSender)
        }
        else {
            dismiss()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // set listener
        when {
            // The activity is checked first, and the parent fragment only when the activity is not
            // a listener. requireParentFragment throws IllegalStateException when the dialog has
            // no parent fragment.
            context is RequestPermissionListener -> {
                Logger.verbose("set RequestPermissionListener")
                requestListener = context
            }

            requireParentFragment() is RequestPermissionListener -> {
                Logger.info("set parent RequestPermissionListener")
                requestListener = requireParentFragment() as RequestPermissionListener
            }

            else -> {
                Logger.info("not implements RequestPermissionListener")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("RecoverablePermissionDialogFragment session_start")

        // Bundle.getInt returns 0 when the key is missing, so -1 results only when arguments is
        // null.
        requestCode = arguments?.getInt("message.key") ?: -1
        // Replaces the empty queue with the saved one, so a result that arrives after recreation
        // still finds its head item.
        savedInstanceState?.getParcelableArrayList<EditRecoverableSecurityException>("list.key")?.let { recoverableList = it }

        // can't click dialog area
        isCancelable = false

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
                .setMessage(R.string.recover_permission_message)
                .setPositiveButton(R.string.dialog_btn_yes, EmptyClickListener)
                .setNegativeButton(R.string.dialog_btn_cancel) { _, _ -> dismiss() }

        return builder.create()
    }

    private object EmptyClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // implemented on onStart
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("list.key", recoverableList)
    }

    override fun onDestroyView() {
        Logger.debug("RecoverablePermissionDialogFragment session_end")
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // getButton gives a button only once the dialog has been created and shown, which is why
        // the handler is attached here and not in onCreateDialog.
        val buttonYes = (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE)

        buttonYes?.let { button ->
            Logger.verbose("set")
            button.setOnClickListener {
                // only Android 10+
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return@setOnClickListener
                }

                arguments?.let { bundle ->
                    bundle.getParcelable<RecoverableSecurityExceptions>("exception.key")?.run {
                        // When there is nothing to recover, the dialog just closes.
                        if (hasAnyException()) {
                            Logger.verbose("message:$message")
                            Logger.verbose("debug:uriToModifySize=" + uriCount + ", exceptionsSize=" + editCount)
                            for (item in editExceptions) {
                                Logger.verbose("debug:mediaEntity=" + item.entity)
                            }
                            for (item in uris) {
                                Logger.verbose("debug:uri=$item")
                            }

                            when {
                                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> {
                                    // The queue is cleared before filling so a second tap does not
                                    // add duplicates. Only the head is launched here, and the rest
                                    // follow from handleActivityResult. editExceptions must not be
                                    // empty, or the index throws.
                                    recoverableList.clear()
                                    recoverableList.addAll(editExceptions)
                                    startIntentSender(recoverableList[0].intentSender)
                                    return@setOnClickListener
                                }

                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                                    recoverableList.clear()
                                    recoverableList.addAll(editExceptions)
                                    startIntentSender(recoverableList[0].intentSender)
                                    return@setOnClickListener
                                }

                                else -> {
                                    dismiss()
                                }
                            }

                        } else {
                            Logger.verbose("disable")
                            dismiss()
                        }
                        return@setOnClickListener
                    }
                }
                // Reached when the arguments or the stored exceptions are missing.
                dismiss()
            }
        }
    }

    /**
     * On SendIntentException the error is logged and the dialog closes, which drops the rest of
     * the queue. Below Android 10 nothing is launched and the dialog stays open.
     */
    private fun startIntentSender(intentSender: IntentSender) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The result comes back to this fragment's onActivityResult with requestCode as the
                // request code.
                startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
            }
        }
        catch (e: IntentSender.SendIntentException) {
            Logger.logException(e)
            dismiss()
        }
    }
}
