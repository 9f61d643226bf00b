/*
 * Publishes a file-transfer screen's state to the UI as LiveData. The SdCardMover supplies
 * progress, running, completed and failure-message streams, and the TransferStore supplies storage
 * and transfer-enablement streams. Every field uses the same Flowable pipeline:
 * onBackpressureLatest, a switch to the Android main thread, then toPublishLiveData. The
 * store-backed fields also unwrap each item first. No methods are defined here, so the view
 * reaches the presenter through actionCreator.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer

import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.BaseViewModel
import jp.gr.java_conf.gibsonnishi.base.extensions.toPublishLiveData
import jp.gr.java_conf.gibsonnishi.notification.SdCardMover

/**
 * Only actionCreator is a property; dispatcher and transferUseCase are used solely in the field
 * initializers below.
 */
class TransferViewModel @Inject constructor(
        dispatcher: TransferStore,
        val actionCreator: TransferPresenter,
        transferUseCase: SdCardMover
) : BaseViewModel() {

    /**
     * onBackpressureLatest keeps only the newest pending item instead of failing when the main
     * thread falls behind. For example, if progress values 10, 20 and 30 are all pending, the UI
     * may receive 30 and never see 20.
     */
    val progress = transferUseCase.progressFlow
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Same pipeline as progress, so a quick true then false can collapse to just false.
     */
    val running = transferUseCase.runningStateFlow
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val completed = transferUseCase.completedFlow
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Carries failure messages from the mover, separate from the store's deleteMessage below.
     */
    val failedMessage = transferUseCase.messageFlow
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Store streams emit wrappers. Mapping to it.value or it.data means the LiveData holds the bare value
     * rather than the wrapper. The same order (map, then observeOn) repeats for each store field
     * below.
     */
    val enableTransfer = dispatcher.actions
            .onBackpressureLatest()
            .map { it.value }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val sdStorageState = dispatcher.storageStates
            .onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val internalStorage = dispatcher.states
            .onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Unwraps with value rather than data, like enableTransfer and sdUseRate.
     */
    val internalUsage = dispatcher.useRates
            .onBackpressureLatest()
            .map { it.value }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val sdUseRate = dispatcher.storageUseRates
            .onBackpressureLatest()
            .map { it.value }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val sdFreeSpace = dispatcher.freeSpaces
            .onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val secondarySize = dispatcher.extraData
            .onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val primarySize = dispatcher.primarySizes
            .onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Unwraps delete messages from the store with data.
     */
    val deleteMessage = dispatcher.dispatcherDelete
            .onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()
}
