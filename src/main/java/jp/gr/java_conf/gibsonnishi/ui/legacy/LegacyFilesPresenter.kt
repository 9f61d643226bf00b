/*
 * Carries out the legacy screen's UI actions: switching between the move and move-status
 * fragments, showing the warning and recoverable-delete dialogs, and starting the move. The move
 * starts either directly through MoveFilesService or after the user picks a directory through
 * storage access. Each decision depends on the platform level, on whether scoped storage is in
 * force (Environment.isExternalStorageLegacy), and on legacyDataUseCase.isMoving, which keeps back
 * navigation and the warning from interrupting a running move. Messages from onBackPressed are not
 * shown here; they are dispatched to LegacyScreen's message stream. Rx work runs on the io
 * scheduler and delivers results on the main thread, so fragment transactions and finish happen
 * there.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromActivity
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableSecurityExceptions
import jp.gr.java_conf.gibsonnishi.di.scope.ActivityScope
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.helper.ViewAnimations
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.service.MoveFilesService
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveFragment
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.MoveStatusFragment
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.RecoverableDeletePermissionDialogFragment
import jp.gr.java_conf.gibsonnishi.ui.legacy.fragment.WarningMessageDialogFragment
import javax.inject.Inject

/**
 * One instance per activity scope, shared by every caller within that activity.
 */
@ActivityScope
class LegacyFilesPresenter @Inject constructor(
        private val dispatcher: LegacyScreen,
        private val resourceProvider: ResourceProvider,
        private val legacyDataUseCase: LegacyMover) {

    @RequiresApi(Build.VERSION_CODES.Q)
    fun deleteLegacyData(entity: MediaEntity) {
        // Errors and emitted values are only logged; nothing is reported back to the screen.
        legacyDataUseCase.delete(entity)
                .toFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { Logger.error("legacyData delete", it) },
                        onNext = { Logger.verbose(it) })
    }

    fun onBackPressed(activity: FragmentActivity) {
        // While a move runs, back posts a status message through the dispatcher instead of
        // finishing the activity.
        if (legacyDataUseCase.isMoving) {
            dispatcher.dispatch(LegacyAction.MessageAction(resourceProvider.getString(R.string.legacy_files_status_message)))
        } else {
            activity.finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun showRecoverableDeleteDialog(activity: FragmentActivity, recover: RecoverableSecurityExceptions) {
        // No dialog appears when the wrapper holds nothing to recover.
        if (recover.hasAnyException()) {
            // 11: request code of the recoverable delete permission
            RecoverableDeletePermissionDialogFragment.newInstance(recover, 11).showDialogFromManager(
                    activity.supportFragmentManager,
                    "RecoverableDeletePermissionDialogFragment")
        }
    }

    fun showMoveFragment(activity: FragmentActivity, containerId: Int) {
        // A move already in progress, for example when the screen is reopened mid-move, goes
        // straight to the status fragment.
        if (legacyDataUseCase.isMoving) {
            showMoveStatus(activity, containerId)
            return
        }
        val fManager = activity.supportFragmentManager
        // Every branch resolves the same way: it reuses a fragment already tagged MoveFragment, or
        // creates one if none exists.
        val moveFragment: Fragment? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                fManager.findFragmentByTag("MoveFragment")
                        ?: MoveFragment.newInstance()
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !Environment.isExternalStorageLegacy() -> {
                fManager.findFragmentByTag("MoveFragment")
                        ?: MoveFragment.newInstance()
            }
            else -> {
                fManager.findFragmentByTag("MoveFragment")
                        ?: MoveFragment.newInstance()
            }
        }
        moveFragment?.let {
            val transaction = fManager.beginTransaction()
            // replace removes whatever the container holds, such as the status fragment, and tags
            // this one so the next lookup finds it.
            transaction.replace(containerId, it, "MoveFragment")
            transaction.commit()
        }
    }

    fun showMessage(root: View, message: String) {
        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show()
    }

    fun showWarningDialog(activity: FragmentActivity) {
        // No warning while a move is in progress, so reopening the screen mid-move shows only the
        // status.
        if (legacyDataUseCase.isMoving) {
            return
        }
        Logger.verbose("showWarningMessageDialogFragment")
        WarningMessageDialogFragment.newInstance().showDialogFromActivity(activity,
                "WarningMessageDialogFragment")
    }

    /**
     * requestCode is passed as the startActivityForResult request code; the activity handles only
     * 2.
     */
    fun requestMove(activity: FragmentActivity, containerId: Int, requestCode: Int) {
        // With scoped storage in force there is no directory pick: show status and start the
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !Environment.isExternalStorageLegacy()) {
            showMoveStatus(activity, containerId)
            MoveFilesService.startMoveFiles(activity)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // On API 28 and below, hasLegacyFiles is checked on io. True leads to the
            // storage-access pick, false starts the move at once, and an error finishes the
            // activity.
            legacyDataUseCase.hasLegacyFiles()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                Logger.error("legacy data needSecondaryStoragePermission", it)
                                activity.finish()
                            },
                            onSuccess = { result -> if (result) {
                                val mountedVolume = StorageVolumes.getSecondaryVolume(activity)
                                if (mountedVolume != null) {
                                    // 外部ストレージが取り出されていない場合
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // The pick's result returns to the activity's
                                        // onActivityResult with requestCode; there, below Q,
                                        // requestMove runs again.
                                        val intent = StorageAccess
                                                .createStorageAccessIntent(activity, mountedVolume)
                                        activity.startActivityForResult(intent, requestCode)
                                    } else {
                                        // 外部ストレージがサポートされていない場合は移動処理失敗
                                        activity.finish()
                                    }
                                } else {
                                    // 外部ストレージが取り出されている場合は移動処理失敗
                                    activity.finish()
                                }

                            } else {
                                // No secondary permission needed: go straight to status and start
                                // the service.
                                showMoveStatus(activity, containerId)
                                MoveFilesService.startMoveFiles(activity)
                            }
                    })
        } else {

            // Q and later with legacy external storage still in effect: no pick is needed, so
            // status is shown and the service started.
            showMoveStatus(activity, containerId)
            MoveFilesService.startMoveFiles(activity)
        }
    }

    fun moveToSelectedDirectory(activity: FragmentActivity, containerId: Int, popMessageView: View, uri: Uri) {
        // Below Q the URI is ignored. On Q and later, isLegacyTree decides whether the picked tree
        // is accepted; if not, a pop-up message explains that the directory is not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (legacyDataUseCase.isLegacyTree(uri)) {
                showMoveStatus(activity, containerId)
                MoveFilesService.startMoveFilesFromUri(activity, uri)
            } else {
                showPopMessage(popMessageView, resourceProvider.getString(R.string.legacy_illegal_select_directory))
            }
        }
    }

    private fun showMoveStatus(activity: FragmentActivity, containerId: Int) {
        Logger.verbose("showMoveStatusFragment")
        val fm = activity.supportFragmentManager
        // Reuses an existing status fragment so re-entering status does not create a second
        // instance; replace swaps out the move fragment.
        val fragment = fm.findFragmentByTag("MoveStatusFragment") ?:
                MoveStatusFragment.newInstance()
        val transaction = fm.beginTransaction()
        transaction.replace(containerId, fragment, "MoveStatusFragment")
        transaction.commit()
    }

    private fun showPopMessage(view: View, message: String) {
        // Any view is animated by ViewAnimations.show, but only a TextView receives the message
        // text.
        if (view is TextView) {
            view.text = message
        }
        ViewAnimations.show(view, 3000)
    }
}
