/*
 * Shows an invisible, non-cancelable dialog whose only job is to host a Storage Access Framework
 * picker for one storage volume and report the outcome. newInstance packs the request code, the
 * recoverable exception and the volume into arguments. onCreateDialog reads the code, and
 * onActivityCreated launches the picker on first creation. onActivityResult re-checks whether
 * access was really granted before calling the listener and dismissing. The listener comes from
 * onAttach: the host activity or, failing that, the parent fragment.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableLegacySecurityExceptions
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

class RecoverableSafPermissionDialogFragment : DialogFragment() {
    /**
     * Stays null when neither host implements RequestPermissionListener, and then every outcome is
     * dropped silently.
     */
    private var listener: RequestPermissionListener? = null
    /**
     * Passed to the picker, so the same value comes back in onActivityResult, where 11 selects the
     * recover-all callback.
     */
    private var requestCode = -1

    companion object Factory {
        fun newInstance(
            storageVolume: StorageVolumeInfo,
            recover: RecoverableLegacySecurityExceptions,
            requestCode: Int
        ): RecoverableSafPermissionDialogFragment =
            RecoverableSafPermissionDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("message.key", requestCode)
                    putParcelable("legacy_exception.key", recover)
                    putParcelable("storage.key", storageVolume)
                }
            }
    }

    /**
     * The picker's request code is requestCode, which onCreateDialog fills from the arguments.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only on first creation, so recreating the fragment after a configuration change does not
        // launch the picker again.
        if (savedInstanceState == null) {
            arguments?.let {
                val volume = it.getParcelable<StorageVolumeInfo>("storage.key")
                // The picker intent needs Lollipop, and nothing is launched without a volume
                // argument.
                if (volume != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivityForResult(
                        StorageAccess.createStorageAccessIntent(
                            requireActivity(),
                            volume
                        ), requestCode
                    )
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        arguments?.let {
            val volume = it.getParcelable<StorageVolumeInfo>("storage.key")
            if (volume != null) {
                // The result code is not consulted; access is checked directly instead. A
                // removable volume needs its own grant, and any other volume needs the general
                // storage access.
                if (if (volume.isRemovable) {
                        StorageAccess.hasVolumeAccess(
                            requireContext(),
                            volume
                        )
                    } else {
                        StorageAccess.hasStorageAccess(requireContext())
                    }
                ) {
                    arguments?.getParcelable<RecoverableLegacySecurityExceptions>(
                        "legacy_exception.key"
                    )?.let {

                        // Code 11 hands over every recorded legacy access. Any other code is
                        // treated as a rename and passes only the first entry, so the list must
                        // hold at least one then.
                        if (requestCode == 11) {
                            listener?.onLegacyAccessRecovered(it.legacyAccesses)
                        } else {
                            listener?.onLegacyRenameAllowed(it.legacyAccesses[0])
                        }
                    }

                } else {
                    listener?.onPermissionDenied()
                }
                // Dismissed whether access was granted or denied, but only when the volume
                // argument exists.
                dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity wins over the parent fragment when both implement the interface.
        when {
            context is RequestPermissionListener -> {
                Logger.verbose("set RequestPermissionListener")
                listener = context
            }
            requireParentFragment() is RequestPermissionListener -> {
                Logger.info("set parent RequestPermissionListener")
                listener = requireParentFragment() as RequestPermissionListener
            }
            else -> {
                Logger.info("not implements RequestPermissionListener")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("RecoverableSafPermissionDialogFragment session_start")
        requestCode = arguments?.getInt("message.key") ?: -1
        // Set on the fragment as well as the dialog, because DialogFragment applies its own flag
        // to the dialog. This keeps back presses from closing the host before the picker returns.
        isCancelable = false
        // The transparent style with no title means the user sees only the picker.
        return AlertDialog.Builder(
            requireActivity(),
            R.style.AlertDialogStyle_Transparent
        ).apply {
            setCancelable(false)
        }.create()
            .apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }

    override fun onDestroyView() {
        Logger.debug("RecoverableSafPermissionDialogFragment session_end")
        super.onDestroyView()
    }
}
