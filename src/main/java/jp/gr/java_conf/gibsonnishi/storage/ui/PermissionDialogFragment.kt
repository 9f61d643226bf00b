/*
 * Shows a dialog that cannot be dismissed, asking for write access to a removable storage volume.
 * newInstance packs the request code and the volume into the fragment arguments, and
 * onCreateDialog reads them back, so the fragment must be created through newInstance. The
 * positive button launches the permission intent when the volume is not yet writable. The negative
 * button finishes the hosting activity.
 */
package jp.gr.java_conf.gibsonnishi.storage.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.DocumentUiHelper
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

class PermissionDialogFragment : DialogFragment() {

    companion object {
        private const val STORAGE_VOLUME_KEY = "storage_volume_key"
        private const val REQUEST_CODE_KEY = "request_code_key"

        fun newInstance(requestCode: Int, storageVolume: StorageVolumeInfo): PermissionDialogFragment {
            val permissionDialogFragment = PermissionDialogFragment()
            val bundle = Bundle().apply {
                putInt(REQUEST_CODE_KEY, requestCode)
                putParcelable(STORAGE_VOLUME_KEY, storageVolume)
            }
            permissionDialogFragment.arguments = bundle
            return permissionDialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the arguments are missing, the request code falls back to 0, but a missing volume
        // throws.
        val requestCode = arguments?.getInt(REQUEST_CODE_KEY) ?: 0

        val storageVolume = arguments?.getParcelable<StorageVolumeInfo>(STORAGE_VOLUME_KEY)
            ?: throw IllegalArgumentException("Please specify storage volume")

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle).apply {
            setTitle(R.string.permission_denied_title)
            setMessage(R.string.removable_storage_permission_message)
            setPositiveButton(R.string.btn_get_permission, object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    requestVolumeAccess(storageVolume, requestCode)
                }
            })
            setNegativeButton(R.string.btn_cancel, object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    this@PermissionDialogFragment.requireActivity().finish()
                }
            })
        }

        // This turns off dismissal by the back key or an outside touch, so the user must pick one
        // of the two buttons.
        isCancelable = false
        return builder.create()
    }

    private fun requestVolumeAccess(storageVolume: StorageVolumeInfo, requestCode: Int) {
        val context = requireContext()
        // Nothing happens if the volume is already writable or the API level is below LOLLIPOP.
        if (!DocumentUiHelper.canWriteVolume(context, storageVolume, null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // When a parent fragment exists, starting from it sends the result to that
                // fragment's onActivityResult; otherwise the activity receives the result.
                parentFragment?.let {
                    it.startActivityForResult(DocumentUiHelper.createPermissionIntent(requireActivity(), storageVolume, null),
                        requestCode)
                }?: requireActivity().startActivityForResult(
                    DocumentUiHelper.createPermissionIntent(requireActivity(), storageVolume, null)
                    , requestCode)

            }
        }
    }
}
