/*
 * Screen that shows internal and SD storage information, starts a transfer and shows the
 * transfer's progress. onCreate sets up the layout and registers observers on the view model's
 * live values, then checks storage permission, which decides whether storage information is
 * fetched at once or after a grant. Permission and activity results come back through
 * onRequestPermissionsResult and onActivityResult, and both call back into the same actionCreator
 * methods: a fetch on success, or a request or dialog on denial. The back key, the toolbar and the
 * dialog's cancel all leave through finishOrWaitForTransfer, so the activity never calls finish
 * itself.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import dagger.android.support.DaggerAppCompatActivity
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.base.extensions.setSafeClickListener
import jp.gr.java_conf.gibsonnishi.databinding.StorageFragmentBinding
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.helper.SystemBarColors
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper
import jp.gr.java_conf.gibsonnishi.ui.transfer.q.DeniedMediaStoreMessageDialogFragment
import javax.inject.Inject

@SuppressLint("InlinedApi")
class MediaTransferActivity : DaggerAppCompatActivity(), DeniedMediaStoreMessageDialogFragment.RequestRetryListener {

    /**
     * This is lazy so that it is resolved only after storeProvider has been injected, which
     * happens inside super.onCreate; touching it earlier would hit an uninitialized lateinit.
     */
    private val viewModel: TransferViewModel by lazy { storeProvider.getActivityViewModel(this, TransferViewModel::class) }
    @Inject
    lateinit var storeProvider: ViewModelFactory

    /**
     * The first access inflates the layout and sets it as the content view, so the first binding
     * use in onCreate is what puts the screen on display.
     */
    private val binding: StorageFragmentBinding by lazy {
        DataBindingUtil.setContentView<StorageFragmentBinding>(this, R.layout.activity_media_transfer)
    }

    /**
     * This is the dialog's cancel path, and it exits the same way the back key does.
     */
    override fun onCancel() {
        viewModel.actionCreator.finishOrWaitForTransfer(this)
    }

    /**
     * Below API R a retry does nothing, and the dialog simply closes.
     */
    override fun onRetry() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            viewModel.actionCreator.startTransferService(this)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Results are routed by request code, and any code not handled here is passed on by hand
        // to every attached fragment.
        when(requestCode) {
            6 -> {
                Logger.verbose("REQUEST_REMOVABLE_PERMISSION_CODE")
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Logger.verbose("ok:${resultData?.data.toString()}")
                        // A RESULT_OK that comes with a null intent does nothing, and the SD slot
                        // keeps its spinner.
                        resultData?.let {
                            viewModel.actionCreator.fetchStorageInformation()
                        }
                    }
                    else -> {
                        Logger.verbose("cancel:${resultData?.data.toString()}")
                        // On denial the dialog is shown again with the same code 6, so its result
                        // comes back to this branch.
                        viewModel.actionCreator.showPermissionDeniedDialog(this, 6)
                    }
                }
            }
            4677 -> {
                Logger.verbose("RuntimePermission.PERMISSION_REQUEST_CODE")
                // The outcome is decided by the current grant state, not by resultCode, and while
                // the permission is still missing it is requested again with 4677, so this loop
                // repeats until it is granted.
                if (PermissionHelper.areAllGranted(this, PermissionLists.storagePermissions)) {
                    viewModel.actionCreator.fetchStorageInformation()
                } else {
                    Logger.verbose("onActivityResult")
                    viewModel.actionCreator.requestPrimaryStoragePermission(this, 4677)
                }
            }
            // On success the transfer service starts, and otherwise the denied message dialog is
            // shown, whose listener methods are onRetry and onCancel above.
            3 -> {
                Logger.verbose("REQUEST_MEDIA_STORE_PERMISSION_CODE")
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Logger.verbose("ok:${resultData?.data.toString()}")
                        viewModel.actionCreator.startTransferService(this)
                    }
                    else -> {
                        Logger.verbose("cancel:${resultData?.data.toString()}")
                        viewModel.actionCreator.showDeniedMediaStoreMessage(this)
                    }
                }
            }
            else -> {
                Logger.verbose("super:${requestCode}, resultCode:${resultCode}")
                Logger.verbose("fragments:${supportFragmentManager.fragments.size}")
                for (fragment in supportFragmentManager.fragments) {
                    Logger.verbose("fragment tag:${fragment.tag}")
                    fragment.onActivityResult(requestCode, resultCode, resultData)
                }
                // super runs after the fragments so that its own handling still happens for these
                // codes.
                super.onActivityResult(requestCode, resultCode, resultData)
            }
        }
    }

    /**
     * super is not called here, so the activity closes only if finishOrWaitForTransfer decides it
     * should.
     */
    override fun onBackPressed() {
        viewModel.actionCreator.finishOrWaitForTransfer(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarColors.setNavigationBarColorFromAttr(R.attr.colorPrimary, this)
        SystemBarColors.setStatusBarColorFromAttr(R.attr.colorPrimary, this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // This is the start state: transfer is disabled and both spinners show until their text
        // arrives. Slot 1 is internal storage and slot 2 is SD storage.
        binding.transferButton.isEnabled = false
        binding.storageInformation1.loading.visibility = View.VISIBLE
        binding.storageInformation2.loading.visibility = View.VISIBLE
        binding.storageInformation1.icon.setImageResource(R.mipmap.icon_ram)
        binding.storageInformation2.icon.setImageResource(R.mipmap.icon_sd)
        binding.storageInformation1.storageUsage.setText(R.string.storage_usage_internal)
        binding.storageInformation2.storageUsage.setText(R.string.storage_usage_sd)
        binding.toolBar.setNavigationOnClickListener { viewModel.actionCreator.finishOrWaitForTransfer(this) }
        binding.transferButton.setSafeClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                viewModel.actionCreator.startTransferService(this)
            } else {
                viewModel.actionCreator.startTransferService(this)
            }
        }

        // This button appears only after completion. Pressing it hides the progress panel and
        // refreshes the figures, which enableTransfer then uses to set the button again.
        binding.transferProgress.button.setOnClickListener {
            binding.transferProgress.root.visibility = View.GONE
            viewModel.actionCreator.fetchStorageInformation()
        }

        viewModel.enableTransfer.observeNotNull(lifecycleOwner = this) {
            binding.transferButton.isEnabled = it
        }

        viewModel.failedMessage.observeNotNull(lifecycleOwner = this) {
            binding.transferProgress.description.text = it
        }

        // Each storage slot hides its own spinner only when its text arrives, so a value that
        // never comes leaves that slot loading.
        viewModel.internalStorage.observeNotNull(lifecycleOwner = this) {
            binding.storageInformation1.loading.visibility = View.GONE
            binding.storageInformation1.information.text = it
        }

        viewModel.sdStorageState.observeNotNull(lifecycleOwner = this) {
            binding.storageInformation2.loading.visibility = View.GONE
            binding.storageInformation2.information.text = it
        }

        // The value is used directly as the progress bar's position, and the icon is set again on
        // each update.
        viewModel.internalUsage.observeNotNull(lifecycleOwner = this) {
            Logger.verbose("use%" + it)
            binding.storageInformation1.icon.setImageResource(R.mipmap.icon_ram)
            binding.storageInformation1.storageRate.progress = it
        }

        viewModel.primarySize.observeNotNull(lifecycleOwner = this) {
            binding.storageInformation1.storageSize.text = it
        }

        viewModel.secondarySize.observeNotNull(lifecycleOwner = this) {
            binding.storageInformation2.storageSize.text = it
        }

        viewModel.sdUseRate.observeNotNull(lifecycleOwner = this) {
            Logger.verbose("use%" + it)
            binding.storageInformation2.icon.setImageResource(R.mipmap.icon_sd)
            binding.storageInformation2.storageRate.progress = it
        }

        viewModel.sdFreeSpace.observeNotNull(lifecycleOwner = this) {
            binding.freeSpace.text = it
        }

        // Only true is handled. The panel is shown, its close button is hidden and transfer is
        // disabled, while hiding the panel is left to the close button after completion.
        viewModel.running.observeNotNull(lifecycleOwner = this) {
            if (it) {
                binding.transferProgress.messageText.visibility = View.VISIBLE
                binding.transferProgress.root.visibility = View.VISIBLE
                binding.transferProgress.button.visibility = View.GONE
                binding.transferButton.isEnabled = false
            }
        }

        // Each update replaces the detail text with two lines, progress state and then file size
        // state, and scrolls to the bottom so the newest line stays in view.
        viewModel.progress.observeNotNull(lifecycleOwner = this) {
            binding.transferProgress.loadingProgress.progress = it.progress
            binding.transferProgress.titleText.text = it.transfer
            val log = it.getProgressState() + "\n" + it.getFileSizeState()
            binding.transferProgress.detailText.text = log
            binding.transferProgress.scrollView.scrollTo(0, binding.transferProgress.scrollView.bottom)
        }

        // On completion the storage figures are fetched again, the title is cleared and the close
        // button is revealed, while the panel stays open until that button is pressed.
        viewModel.completed.observeNotNull(lifecycleOwner = this) {
            Logger.verbose("finish:${it}")
            viewModel.actionCreator.fetchStorageInformation()
            binding.transferProgress.titleText.text = ""
            binding.transferProgress.messageText.visibility = View.GONE
            binding.transferProgress.button.visibility = View.VISIBLE
            binding.transferProgress.scrollView.scrollTo(0, binding.transferProgress.scrollView.bottom)
        }

        viewModel.deleteMessage.observeNotNull(lifecycleOwner = this) {
            viewModel.actionCreator.showSnackbar(binding.root, it)
        }

        // If storage permission is already granted, information is fetched here. Otherwise the
        // fetch waits for the 4677 result in onRequestPermissionsResult or onActivityResult.
        if (PermissionHelper.areAllGranted(this, PermissionLists.storagePermissions)) {
            viewModel.actionCreator.fetchStorageInformation()
        } else {
            Logger.verbose("requestPrimaryStoragePermission")
            viewModel.actionCreator.requestPrimaryStoragePermission(this, 4677)
        }

        // SD access is asked for only on first creation. When the activity is rebuilt from saved
        // state, it is not requested again.
        if (savedInstanceState == null) {
            Logger.verbose("requestRemovableAccessPermission")
            viewModel.actionCreator.requestSdPermission(this, 6)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Logger.verbose("onRequestPermissionsResult")
        when(requestCode) {
            4677 -> {
                // An empty grantResults, which Android returns when the request is interrupted,
                // counts as a denial even if the permissions happen to be granted.
                if (grantResults.isNotEmpty() && PermissionHelper.areAllGranted(this, PermissionLists.storagePermissions)) {
                    Logger.verbose("Granted, internal storage")
                    viewModel.actionCreator.fetchStorageInformation()
                } else {
                    // The denial dialog is shown with code 4677, so a retry from it returns to the
                    // 4677 handling.
                    viewModel.actionCreator.showPermissionDeniedDialogOnMainThread(this, 4677)
                }
            }
        }
    }
}
