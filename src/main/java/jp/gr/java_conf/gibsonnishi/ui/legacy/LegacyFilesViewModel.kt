/*
 * Converts the screen's and the mover's Rx streams into LiveData for the legacy-file screens. Each
 * property is built once, when the view model is created. Each one keeps only the newest value
 * when its consumer falls behind, maps it to display text where needed, and moves delivery to the
 * main thread before the LiveData conversion. The path and count streams are converted to
 * Flowables with the LATEST strategy; the other sources already support onBackpressureLatest.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.BaseViewModel
import jp.gr.java_conf.gibsonnishi.base.extensions.toPublishLiveData
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableSecurityExceptions
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class LegacyFilesViewModel @Inject constructor(
    dispatcher: LegacyScreen,
    val actionCreator: LegacyFilesPresenter,
    legacyDataUseCase: LegacyMover,
    private val resourceProvider: ResourceProvider
) : BaseViewModel() {
    /**
     * Only the title field of the newest title item reaches observers.
     */
    val title: LiveData<String> = dispatcher.titleStream
        .onBackpressureLatest()
        .map { it.title }
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()

    val message: LiveData<String> = dispatcher.messageStream
        .onBackpressureLatest()
        .map { it.data }
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()

    /**
     * Each path is formatted into the status-name string, and any paths emitted before the main
     * thread catches up are dropped.
     */
    val fileStatus: LiveData<String> = legacyDataUseCase.pathStream
        .toFlowable(BackpressureStrategy.LATEST)
        .map { path -> resourceProvider.getFormattedString(R.string.legacy_files_status_name, path) }
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()

    val progressText: LiveData<String> = legacyDataUseCase.countStream
        .toFlowable(BackpressureStrategy.LATEST)
        .map {
            // A count of 0 shows the preparing text. Any other value, including a negative one,
            // is formatted into the moving-items string.
            if (it == 0) resourceProvider.getString(R.string.legacy_files_prepare)
            else resourceProvider.getFormattedString(R.string.legacy_files_status_moving_items, it)
        }
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()

    /**
     * The percent passes through unchanged, and MoveStatusFragment uses it for both its label and
     * its progress bar.
     */
    val completed: LiveData<Int> = legacyDataUseCase.completePercent
        .onBackpressureLatest()
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()

    /**
     * Values equal to 1 are never forwarded, so observers see values such as 0 or 2 but never 1.
     */
    val result: LiveData<Int> = legacyDataUseCase.result
        .onBackpressureLatest()
        .filter { it != 1 }
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()

    /**
     * Callers may read this property only on Android Q (API 29) or later, as the annotation
     * requires.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    val recoverableExceptions: LiveData<RecoverableSecurityExceptions> = legacyDataUseCase.exceptions
        .onBackpressureLatest()
        .observeOn(AndroidSchedulers.mainThread())
        .toPublishLiveData()
}
