/*
 * Shows a non-cancelable alert explaining that permissions were denied, built from the request
 * code, permission array and optional message resource stored in its arguments by the two
 * factories. The positive button hands the permissions to PermissionHelper.requestPermissions,
 * whose callback either requests them again with the same request code or opens the app settings
 * screen. The negative button finishes the hosting activity, so the user cannot dismiss the dialog
 * and stay on the screen.
 */
package jp.gr.java_conf.gibsonnishi.permission

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class PermissionDialogFragment : DialogFragment() {
    companion object {
        private const val KEY_REQUEST_CODE = "request_code_key"
        private const val KEY_MESSAGE = "message_key"
        private const val KEY_MESSAGE_RESOURCES = "message_res_key"
        private const val KEY_PERMISSIONS = "permissions_key"

        /**
         * Stores an empty text message so that, when the resource id is not positive,
         * onCreateDialog still falls back to the default message.
         */
        fun newInstanceWithMessage(
            message: Int,
            requestCode: Int,
            permissions: Array<String>
        ): PermissionDialogFragment {
            return PermissionDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_REQUEST_CODE, requestCode)
                    putString(KEY_MESSAGE, "")
                    putInt(KEY_MESSAGE_RESOURCES, message)
                    putStringArray(KEY_PERMISSIONS, permissions)
                }
            }
        }

        /**
         * Stores no message keys, so the dialog shows the default permission_denied_message text.
         */
        fun newInstance(requestCode: Int, permissions: Array<String>): PermissionDialogFragment {
            return PermissionDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_REQUEST_CODE, requestCode)
                    putStringArray(KEY_PERMISSIONS, permissions)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Bundle.getInt returns 0 for a missing key, so the defaults after ?: apply only when
        // arguments itself is null.
        val requestCode: Int = arguments?.getInt(KEY_REQUEST_CODE) ?: 0
        // The permission array is required; a dialog created without arguments fails here.
        val permissions: Array<String> = arguments?.getStringArray(KEY_PERMISSIONS) ?: throw IllegalArgumentException("Please specify permission array")
        val messageId = arguments?.getInt(KEY_MESSAGE_RESOURCES) ?: -1
        var message: String = arguments?.getString(KEY_MESSAGE) ?: ""
        // Message choice, for example: resource id 5 shows that string; id 0 with no stored text
        // (as from newInstance) shows permission_denied_message.
        if (messageId > 0) {
            message = requireContext().getString(messageId)
        } else if (message.isEmpty()) {
            message = getString(R.string.permission_denied_message)
        }
        return AlertDialog.Builder(requireActivity(), R.style.RuntimePermission_AlertDialogStyle).apply {
            setTitle(R.string.permission_denied_title)
            setMessage(message)
            setPositiveButton(R.string.btn_permissions) { _: DialogInterface, _: Int -> requestPermissions(requestCode, permissions) }
            // Closing finishes the whole activity, not just the dialog.
            setNegativeButton(R.string.btn_close) { _: DialogInterface, _: Int -> requireActivity().finish() }
            // Called on the fragment, not the builder, so back presses and outside touches cannot
            // dismiss the dialog.
            this@PermissionDialogFragment.setCancelable(false)
        }.create()
    }

    private fun requestPermissions(requestCode: Int, permissions: Array<String>) {
        // Inside the run scope the three-argument call resolves to
        // PermissionHelper.requestPermissions, not to this fragment's own two-argument method.
        PermissionHelper.run {
            requestPermissions(
                requireActivity(),
                permissions,
                object : PermissionHelper.PermissionListener {
                    override fun onRequestPermission() {
                        requestPermissionsDirect(requireActivity(), permissions, requestCode)
                    }

                    // Nothing happens when everything is already granted; the dialog has already
                    // been dismissed by the button click.
                    override fun onAllGranted() {
                    }

                    override fun onOpenSettings() {
                        openAppSettings(requireActivity())
                    }

                    override fun onRetryRequest() {
                        requestPermissionsDirect(requireActivity(), permissions, requestCode)
                    }
                }
            )
        }
    }
}
