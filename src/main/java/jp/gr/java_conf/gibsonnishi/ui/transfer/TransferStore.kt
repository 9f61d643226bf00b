/*
 * Holds the transfer screen's UI state as one RxJava stream per kind of value: the presenter
 * pushes values through the dispatch methods, and views subscribe to the matching public Flowable.
 * Each state stream is a BehaviorProcessor, so a new subscriber immediately gets the latest value.
 * Only the DeleteEvent stream is a PublishProcessor, which delivers each message just to
 * subscribers present at that moment. Every processor is wrapped with toSerialized, so onNext
 * calls from different threads are serialized.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import jp.gr.java_conf.gibsonnishi.base.BaseModel

class TransferStore : BaseModel() {

    /**
     * Exposed only as a Flowable, so outside code can read but not push; writes go through
     * dispatchAction.
     */
    private val actionSubject: FlowableProcessor<EnableTransferEvent> = BehaviorProcessor.create<EnableTransferEvent>().toSerialized()
    val actions: Flowable<EnableTransferEvent> = actionSubject

    private val stateSubject: FlowableProcessor<InternalStorageEvent> = BehaviorProcessor.create<InternalStorageEvent>().toSerialized()
    val states: Flowable<InternalStorageEvent> = stateSubject

    private val useRateSubject: FlowableProcessor<InternalUsageEvent> = BehaviorProcessor.create<InternalUsageEvent>().toSerialized()
    val useRates: Flowable<InternalUsageEvent> = useRateSubject

    private val storageStateSubject: FlowableProcessor<SdStorageStateEvent> = BehaviorProcessor.create<SdStorageStateEvent>().toSerialized()
    val storageStates: Flowable<SdStorageStateEvent> = storageStateSubject

    private val storageUseRateSubject: FlowableProcessor<SdUseRateEvent> = BehaviorProcessor.create<SdUseRateEvent>().toSerialized()
    val storageUseRates: Flowable<SdUseRateEvent> = storageUseRateSubject

    private val freeSpaceSubject: FlowableProcessor<SdFreeSpaceEvent> = BehaviorProcessor.create<SdFreeSpaceEvent>().toSerialized()
    val freeSpaces: Flowable<SdFreeSpaceEvent> = freeSpaceSubject

    private val transferSubject: FlowableProcessor<Any> = BehaviorProcessor.create<Any>().toSerialized()
    private val primarySizeSubject: FlowableProcessor<PrimarySizeEvent> = BehaviorProcessor.create<PrimarySizeEvent>().toSerialized()
    val primarySizes: Flowable<PrimarySizeEvent> = primarySizeSubject
    private val extraDataSubject: FlowableProcessor<ExtraData> = BehaviorProcessor.create<ExtraData>().toSerialized()
    val extraData: Flowable<ExtraData> = extraDataSubject

    /**
     * There is no replay here, so a wait message is not delivered again to a view that subscribes
     * later, for example after re-creation.
     */
    private val dispatcherDeleteSubject: FlowableProcessor<DeleteEvent> = PublishProcessor.create<DeleteEvent>().toSerialized()
    val dispatcherDelete: Flowable<DeleteEvent> = dispatcherDeleteSubject

    /**
     * Each dispatch method only forwards to its processor; on a BehaviorProcessor the new value
     * also replaces the one replayed to later subscribers.
     */
    fun dispatchAction(action: EnableTransferEvent) {
        actionSubject.onNext(action)
    }

    fun dispatchStateAction(action: InternalStorageEvent) {
        stateSubject.onNext(action)
    }

    fun dispatchUseRateAction(action: InternalUsageEvent) {
        useRateSubject.onNext(action)
    }

    fun dispatchDelete(action: DeleteEvent) {
        dispatcherDeleteSubject.onNext(action)
    }

    fun dispatchPrimarySize(action: PrimarySizeEvent) {
        primarySizeSubject.onNext(action)
    }

    fun dispatchFreeSpace(action: SdFreeSpaceEvent) {
        freeSpaceSubject.onNext(action)
    }

    fun dispatchStorageState(action: SdStorageStateEvent) {
        storageStateSubject.onNext(action)
    }

    fun dispatchStorageUseRate(action: SdUseRateEvent) {
        storageUseRateSubject.onNext(action)
    }

    /**
     * Carries the secondary free-space text produced in fetchStorageInformation.
     */
    fun dispatchExtraData(action: ExtraData) {
        extraDataSubject.onNext(action)
    }

}
