/*
 * Runs the storage-transfer screen. It reads storage state from SdCardMover off the main thread
 * and pushes each derived text or percentage into TransferStore, where views observe them. It
 * refuses to leave the screen, and refuses to start a transfer, while a move is already running.
 * It also drives the runtime storage-permission request, the secondary-volume access request and
 * the related dialogs, all through the FragmentActivity passed into each call.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover
import jp.gr.java_conf.gibsonnishi.data.mediastore.StorageStateProvider
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper
import jp.gr.java_conf.gibsonnishi.service.TransferService
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.ui.PermissionDialogFragment
import jp.gr.java_conf.gibsonnishi.ui.transfer.q.DeniedMediaStoreMessageDialogFragment

class TransferPresenter @Inject constructor(
        private val dispatcher: TransferStore,
        private val resourceProvider: ResourceProvider,
        private val transferUseCase: SdCardMover) {

    fun fetchStorageInformation() {
        Logger.verbose("fetchStorageInformation")
        // Storage queries run on the io scheduler and results are delivered on the main thread, so
        // every dispatch below happens on the UI thread.
        val storageInfo = transferUseCase
                .observeStorageChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // On error the transfer action is disabled, so the user cannot start a move from unknown
        // storage state.
        storageInfo.subscribeBy(
                onError = {
                    dispatcher.dispatchAction(EnableTransferEvent(false))

                    Logger.error("storageInformation error", it)
                },
                onSuccess = {
                    dispatcher.run {
                        // Enablement comes straight from canCopyPrimaryToSecondary, so the control
                        // reflects whether a primary-to-secondary copy is currently possible.
                        dispatchAction(EnableTransferEvent(it.canCopyPrimaryToSecondary))
                        // Primary-storage values go to the internal streams and secondary values
                        // to the Sd streams, with text formatted through resourceProvider.
                        dispatchStateAction(InternalStorageEvent(it.primaryTransferInfoText(resourceProvider)))
                        dispatchStorageState(SdStorageStateEvent(it.secondaryTransferInfoText(resourceProvider)))
                        dispatchUseRateAction(InternalUsageEvent(it.primaryUsagePercent()))
                        dispatchStorageUseRate(SdUseRateEvent(it.secondaryUsagePercent()))
                        dispatchPrimarySize(PrimarySizeEvent(it.primaryFreeText(resourceProvider)))
                        // The secondary free-space text travels as ExtraData rather than as its
                        // own event type.
                        dispatchExtraData(ExtraData(it.secondaryFreeText(resourceProvider)))
                        // Picks the SD free-space message. With reason NO_SPACE_ON_SECONDARY, the
                        // fixed not-enough-space string is shown instead of a size; any other
                        // reason shows transferUsableSpaceText.
                        when (it.reason) {
                            StorageStateProvider.StorageProblem.NO_SPACE_ON_SECONDARY -> {
                                dispatchFreeSpace(
                                        SdFreeSpaceEvent(resourceProvider.getString(R.string.transfer_not_enough_space)))
                            }
                            else -> {
                                dispatchFreeSpace(SdFreeSpaceEvent(it.transferUsableSpaceText(resourceProvider)))
                            }
                        }
                    }

                    Logger.verbose(it.toString())
                })
    }

    /**
     * Leaving is refused while a move runs: a DeleteEvent carrying the wait text is published
     * instead of finishing. That stream does not replay, so only current subscribers see it.
     */
    fun finishOrWaitForTransfer(activity: FragmentActivity) {

        if (transferUseCase.isRunning()) {
            dispatcher.dispatchDelete(DeleteEvent(resourceProvider.getString(R.string.transfer_wait_text)))
        } else {
            activity.finish()
        }
    }

    /**
     * Requests the storage permissions from PermissionLists, and PermissionHelper picks which
     * listener callback applies. Results of any direct request come back to the activity under
     * requestCode.
     */
    fun requestPrimaryStoragePermission(activity: FragmentActivity, requestCode: Int) {
        Logger.debug("requestPrimaryStoragePermission")
        PermissionHelper.requestPermissions(
                activity,
                PermissionLists.storagePermissions,
                object : PermissionHelper.PermissionListener {
                    // This path and onRetryRequest issue the same direct request, so both outcomes
                    // behave identically here.
                    override fun onRequestPermission() {
                        Logger.debug("onPermissionPreviouslyDenied")
                        PermissionHelper.requestPermissionsDirect(
                                activity,
                                PermissionLists.storagePermissions,
                                requestCode)
                    }

                    // Only logged; no storage refresh is triggered from here.
                    override fun onAllGranted() {
                        Logger.debug("onPermissionGranted")
                    }

                    // The dialog is posted to the main looper instead of being shown inline, which
                    // defers the fragment transaction until the handler runs.
                    override fun onOpenSettings() {
                        Logger.debug("onPermissionDisabled")

                        showPermissionDeniedDialogOnMainThread(activity, requestCode)
                    }

                    override fun onRetryRequest() {
                        Logger.debug("onPermissionAsk")

                        PermissionHelper.requestPermissionsDirect(
                                activity,
                                PermissionLists.storagePermissions,
                                requestCode)
                    }
                })
    }

    /**
     * Asks for secondary-volume access only when such a volume exists, access is not already held
     * and the device runs Lollipop or later. Otherwise it returns silently, and no result arrives
     * for requestCode.
     */
    fun requestSdPermission(activity: FragmentActivity, requestCode: Int) {
        Logger.debug("requestSdPermission")
        StorageVolumes.getSecondaryVolume(activity)?.let {
            if (!StorageAccess.hasVolumeAccess(activity, it)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The outcome arrives in the activity's onActivityResult with this
                    // requestCode.
                    activity.startActivityForResult(
                            StorageAccess.createStorageAccessIntent(activity, it),
                            requestCode)
                }
            }
        }
    }

    fun showDeniedMediaStoreMessage(activity: FragmentActivity) {
        DeniedMediaStoreMessageDialogFragment.newInstance().showDialogFromManager(
                activity.supportFragmentManager,
                "DeniedMediaStoreMessageDialogFragment")
    }

    /**
     * Keeps a reference to the activity until the posted callback runs, then shows the
     * storage-permission denied dialog on that activity's fragment manager.
     */
    private class PermissionDeniedRunnable(private val requestCode: Int, private val activity: FragmentActivity) : Runnable {
        override fun run() {
            val dialog = PermissionHelper.createDialogWithMessage(
                    R.string.permission_denied_transfer_message,
                    PermissionLists.storagePermissions,
                    requestCode)

            // Shares its tag with showPermissionDeniedDialog, so both dialogs are registered under
            // the same name in the fragment manager.
            dialog.showDialogFromManager(
                    activity.supportFragmentManager,
                    "DeniedPermissionDialogFragment")
        }
    }

    /**
     * Posting always defers the dialog to a later pass of the main loop, even when this is called
     * on the main thread.
     */
    fun showPermissionDeniedDialogOnMainThread(activity: FragmentActivity, requestCode: Int) {
        Handler(Looper.getMainLooper()).post(PermissionDeniedRunnable(requestCode, activity))
    }

    /**
     * Shows the secondary-volume permission dialog; without a secondary volume, nothing is shown.
     */
    fun showPermissionDeniedDialog(activity: FragmentActivity, requestCode: Int) {
        StorageVolumes.getSecondaryVolume(activity)?.let {
            PermissionDialogFragment.newInstance(requestCode, it).showDialogFromManager(
                    activity.supportFragmentManager,
                    "DeniedPermissionDialogFragment")
        }
    }

    fun showSnackbar(root: View, message: String) {
        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * If a move is already running, this only logs, so a second move is never started from here.
     */
    fun startTransferService(context: Context) {
        if (transferUseCase.isRunning()) {
            Logger.verbose("is running")
        } else {
            // Transfer is disabled before the service and the move start, so the control cannot be
            // pressed again in the meantime. In this file, only fetchStorageInformation dispatches
            // the enabled state again.
            dispatcher.dispatchAction(EnableTransferEvent(false))

            TransferService.startTransferNotify(context)
            transferUseCase.moveToSdStorage()
        }
    }
}
