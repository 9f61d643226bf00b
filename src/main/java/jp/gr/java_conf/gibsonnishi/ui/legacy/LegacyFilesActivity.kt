/*
 * Hosts the screen that moves legacy recordings. It forwards button presses, back navigation and
 * storage-access results to the view model's action creator. On a fresh start, onCreate shows the
 * move fragment and the warning dialog. It then observes three view-model streams: move results,
 * recoverable exceptions on Q and later, and messages, which are shown as snackbars. The action
 * creator decides whether going back actually finishes the activity, so a running move keeps the
 * screen open.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import dagger.android.support.DaggerAppCompatActivity
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.data.repository.exception.LegacyAccessException
import jp.gr.java_conf.gibsonnishi.databinding.StartPopupBinding
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.helper.AppVersion
import jp.gr.java_conf.gibsonnishi.helper.SystemBarColors
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveFragmentListener
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.RequestPermissionListener
import javax.inject.Inject

class LegacyFilesActivity : DaggerAppCompatActivity(),
        MoveFragmentListener, RequestPermissionListener {

    @Inject
    lateinit var storeProvider: ViewModelFactory

    /**
     * Resolved lazily because storeProvider is injected only when DaggerAppCompatActivity.onCreate
     * runs; reading the lateinit earlier would throw.
     */
    private val viewModel: LegacyFilesViewModel by lazy { storeProvider.getActivityViewModel(this, LegacyFilesViewModel::class) }
    private val binding: StartPopupBinding by lazy {
        // The first read of binding, in onCreate, calls setContentView; later reads reuse the same
        // binding.
        DataBindingUtil.setContentView<StartPopupBinding>(this, R.layout.activity_legacy_files)
    }

    override fun setSessionActive(isActive: Boolean) {
        binding.btnStart.isEnabled = isActive
    }

    override fun onDeleteAllowed(entity: MediaEntity) {
        Logger.verbose(entity.toString())
        // Deletion goes through the presenter's Q-only call, so below Q the allowed entity is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewModel.actionCreator.deleteLegacyData(entity)
        }
    }

    override fun onRecoveryPermissionDenied(entity: MediaEntity) {
        Logger.verbose(entity.toString())
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)

        // 2: request code of the storage access request
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (resultData != null) {
                    // Read access to the returned tree is granted before the URI reaches
                    // moveToSelectedDirectory. That method either starts the move service or shows
                    // a pop-up message.
                    grantUriPermission(packageName, resultData.data, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                resultData?.data?.let {
                    Logger.verbose("permissions:" + it)
                    viewModel.actionCreator.moveToSelectedDirectory(this, R.id.container, binding.popMessage, it)
                }
            } else {
                // Below Q a successful pick re-runs requestMove, which checks for legacy files
                // again and either asks for a directory or starts the move.
                viewModel.actionCreator.requestMove(this, R.id.container, 2)
            }
        }
    }

    override fun onBackPressed() {
        // The presenter finishes the activity only when no move is running; otherwise it posts a
        // status message.
        viewModel.actionCreator.onBackPressed(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        SystemBarColors.setNavigationBarColorFromAttr(R.attr.colorPrimary, this)
        SystemBarColors.setStatusBarColorFromAttr(R.attr.colorPrimary, this)

        // Skipped after recreation, when the fragment manager restores the fragments and the
        // dialog itself, so the dialog is not shown twice.
        if (savedInstanceState == null) {
            viewModel.actionCreator.showMoveFragment(this, R.id.container)
            viewModel.actionCreator.showWarningDialog(this)
        }

        binding.toolbar.setNavigationOnClickListener { viewModel.actionCreator.onBackPressed(this) }

        binding.btnStart.setOnClickListener {
            viewModel.actionCreator.requestMove(this, R.id.container, 2)
        }

        binding.version.text = AppVersion.getVersionName(this)

        // every move result closes the screen
        viewModel.result.observeNotNull(this) { comp ->
            Logger.verbose("comp $comp")
            // Values other than the six listed are ignored. The listed values differ only in their
            // log label; for example, 2 logs RESULT_SUCCESS_RECOVERABLE and then takes the same
            // back path.
            when (comp) {
                1 -> {
                    Logger.verbose("RESULT_NON")
                    viewModel.actionCreator.onBackPressed(this)
                }
                0 -> {
                    Logger.verbose("RESULT_SUCCESS")
                    viewModel.actionCreator.onBackPressed(this)
                }
                2 -> {
                    Logger.verbose("RESULT_SUCCESS_RECOVERABLE")
                    viewModel.actionCreator.onBackPressed(this)
                }
                -1 -> {
                    Logger.verbose("RESULT_FAILED")
                    viewModel.actionCreator.onBackPressed(this)
                }
                -2 -> {
                    Logger.verbose("RESULT_PARTIALLY_FAILED")
                    viewModel.actionCreator.onBackPressed(this)
                }
                -3 -> {
                    Logger.verbose("RESULT_PARTIALLY_FAILED")
                    viewModel.actionCreator.onBackPressed(this)
                }
            }
        }

        // Observed only on Q and later because showRecoverableDeleteDialog requires API Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewModel.recoverableExceptions.observeNotNull(this) { exceptions ->
                viewModel.actionCreator.showRecoverableDeleteDialog(this, exceptions)
            }
        }

        viewModel.message.observeNotNull(this) { message ->
            viewModel.actionCreator.showMessage(binding.root, message)
        }
    }

    /**
     * These listener callbacks are accepted but do nothing on this screen.
     */
    override fun onLegacyAccessRecovered(exceptions: List<LegacyAccessException>) {
    }

    override fun onLegacyRenameAllowed(recoverable: LegacyAccessException) {
    }

    override fun onRenameAllowed(newName: String, entity: MediaEntity) {}

    override fun onPermissionDenied() {}
}
