/*
 * Carries out the main screen's navigation and startup checks: fragment transactions into
 * fragment_layout, launching the legacy-files and media-transfer activities, permission requests
 * and dialogs, and pushing title and visibility actions into MainDispatcher. Each method takes the
 * calling activity as a parameter instead of keeping one, so the instance holds no screen
 * references. The only background work is the legacy-directory query, which runs on the I/O
 * scheduler and returns to the main thread before touching the UI.
 */
package jp.gr.java_conf.gibsonnishi.ui.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromActivity
import jp.gr.java_conf.gibsonnishi.core.BackgroundManager
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper
import jp.gr.java_conf.gibsonnishi.service.MoveFilesService
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity
import jp.gr.java_conf.gibsonnishi.ui.main.dialog.WarningLegacyDirectoryDialogFragment
import jp.gr.java_conf.gibsonnishi.ui.main.dialog2.MediaListFragment
import jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording.RecordingFragment
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection

class MainController @Inject constructor(
    private val dispatcher: MainDispatcher,
    private val changeColorUseCase: BackgroundManager,
    private val legacyDataUseCase: LegacyMover,
    private val appSettingRepository: AppSettings,
    private val legacyMediaRepository: FileStorage,
    private val mediaSessionConnection: MediaSessionConnection,
    private val transferUseCase: SdCardMover
) {

    fun changeColor(color: Int) {
        changeColorUseCase.updateBackground(color)
    }

    /**
     * Decides what to show about legacy files, first from the state of any move, then from the
     * saved dismissal setting and a storage query.
     */
    fun checkLegacyFiles(activity: FragmentActivity) {
        when {
            // A legacy move in progress opens the legacy-files screen and returns, skipping the
            // warning check below.
            legacyDataUseCase.isMoving -> {
                Logger.debug("Legacy move running = true")
                openLegacyFiles(activity)
                return
            }
            // A running MoveFilesService with no legacy move in progress is logged as an error and
            // stopped, then the check continues.
            MoveFilesService.isRunning(activity) -> {
                Logger.error("MoveFilesService remains", IllegalStateException("[MoveFilesService] service remains"))
                MoveFilesService.stopMoveFiles(activity)
            }
            else -> Logger.debug("Legacy move running = false")
        }
        // Once the legacy-files dialog has been dismissed, no storage query is made.
        if (appSettingRepository.isLegacyFilesDialogDismissed) {
            Logger.verbose("optOutLegacyFilesDialog=true")
        } else {
            // Only logged; the result of isPrimaryEmpty does not change what is shown.
            Logger.verbose("isEmptyPrimaryLegacySaveDirectory=" + legacyMediaRepository.isPrimaryEmpty())
            // Runs on the I/O scheduler and delivers on the main thread, where the warning dialog
            // is shown if the legacy directory exists; errors are only logged.
            legacyMediaRepository.isLegacyStorage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ Logger.logException(it) }) { isSaveDirExist ->
                    if (isSaveDirExist) {
                        Logger.verbose("exist legacy save directory")
                        showLegacyDirectoryWarning(activity)
                    } else {
                        Logger.verbose("not exist legacy save directory")
                    }
                }
        }
    }

    /**
     * Reopens the transfer screen on each activity creation while a transfer is still running.
     */
    fun openTransferIfRunning(activity: FragmentActivity) {
        Logger.debug("checkTransferRunning:" + transferUseCase.isRunning())
        if (transferUseCase.isRunning()) {
            openMediaTransfer(activity)
        }
    }

    fun clearLegacyData() {
        legacyDataUseCase.clearResult()
    }

    fun showMediaListIfPlaying(fragmentActivity: FragmentActivity) {
        val state = mediaSessionConnection.playbackState.value
        if (state != null) {
            // Buffering, playing and paused count as active; for example STATE_PAUSED shows the
            // list, while STATE_STOPPED, or a null state before any value has arrived, does
            // nothing.
            val playing = state.state == PlaybackStateCompat.STATE_BUFFERING ||
                state.state == PlaybackStateCompat.STATE_PLAYING ||
                state.state == PlaybackStateCompat.STATE_PAUSED
            if (playing) {
                showMediaList(fragmentActivity)
            }
        }
    }

    /**
     * The listener's callbacks choose the next step; when everything is granted it only logs, and
     * any direct request reports back to the activity's onRequestPermissionsResult under
     * requestCode.
     */
    fun requestStoragePermissions(activity: FragmentActivity, requestCode: Int) {
        Logger.debug("requestPermissions")
        PermissionHelper.requestPermissions(activity, PermissionLists.recordAndStoragePermissions, object : PermissionHelper.PermissionListener {

            override fun onRequestPermission() {
                Logger.debug("onPermissionPreviouslyDenied")
                // Only the permissions still denied are requested again.
                val outPerm = PermissionHelper.filterDeniedPermissions(
                    activity,
                    PermissionLists.recordAndStoragePermissions
                )
                PermissionHelper.requestPermissionsDirect(activity, outPerm, requestCode)
            }

            override fun onAllGranted() {
                Logger.debug("onPermissionGranted")
            }

            override fun onOpenSettings() {
                Logger.debug("onPermissionDisabled")
                // Shows the denied-permission dialog instead of requesting again.
                showDeniedPermissionDialog(activity, requestCode)
            }

            override fun onRetryRequest() {
                Logger.debug("onPermissionAsk")
                val outPerm = PermissionHelper.filterDeniedPermissions(
                    activity,
                    PermissionLists.recordAndStoragePermissions
                )
                PermissionHelper.requestPermissionsDirect(activity, outPerm, requestCode)
            }
        })
    }

    fun showDeniedPermissionDialog(activity: FragmentActivity, requestCode: Int) {
        // Posting to the main looper queues the dialog until after the current callback returns,
        // even on the main thread, and lets callers on other threads use this method.
        Handler(Looper.getMainLooper()).post {
            val permissions = PermissionLists.recordAndStoragePermissions
            val dialog = PermissionHelper.createDialog(permissions, requestCode)
            dialog.showDialogFromActivity(activity, "DeniedPermissionDialogFragment")
        }
    }

    fun openLegacyFiles(activity: FragmentActivity) {
        activity.startActivity(Intent(activity, LegacyFilesActivity::class.java))
    }

    fun showMediaList(fragmentActivity: FragmentActivity) {
        val fragmentManager = fragmentActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val tag = "MediaListFragment"
        // An existing fragment with this tag is reused instead of creating a second instance.
        val fragment = fragmentManager.findFragmentByTag(tag) ?: MediaListFragment.create()
        // Arguments are enter, exit, pop-enter and pop-exit, so the first pair plays when the list
        // is shown and the second pair when its back-stack entry is popped.
        transaction.setCustomAnimations(
            R.anim.fragment_enter_slide_in_bottom,
            R.anim.fragment_exit_slide_out_bottom,
            R.anim.fragment_enter_slide_in_top,
            R.anim.fragment_exit_slide_out_top
        )
        transaction.replace(R.id.fragment_layout, fragment, tag)
        // The back-stack entry lets the toolbar arrow or the back button remove the list and
        // restore the previous fragment.
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    fun showRecording(fragmentActivity: FragmentActivity) {
        val fragmentManager = fragmentActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val tag = "RecordingFragment"
        // Added without a back-stack entry, so this fragment is the base that popping returns to.
        val fragment = fragmentManager.findFragmentByTag(tag) ?: RecordingFragment.create()
        transaction.replace(R.id.fragment_layout, fragment, tag)
        transaction.commit()
    }

    fun showSnackbar(root: View, message: String) {
        Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
    }

    fun showLegacyDirectoryWarning(activity: FragmentActivity) {
        WarningLegacyDirectoryDialogFragment.newInstance().showDialogFromActivity(
            activity,
            "WarningLegacyDirectoryDialogFragment"
        )
    }

    fun dispatchVisibility(visible: Boolean) {
        // The action goes into MainDispatcher, whose latest value is replayed to later
        // subscribers.
        dispatcher.dispatchVisibility(VisibilityAction(visible))
    }

    fun dispatchTitle(title: String) {
        dispatcher.dispatchTitle(TitleAction(title))
    }

    private fun openMediaTransfer(activity: FragmentActivity) {
        activity.startActivity(Intent(activity, MediaTransferActivity::class.java))
    }
}
