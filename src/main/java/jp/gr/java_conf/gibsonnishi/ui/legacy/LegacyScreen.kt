/*
 * Holds the legacy screen's event streams: a title stream that replays its latest value to new
 * subscribers, and a message stream fed by dispatch.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import jp.gr.java_conf.gibsonnishi.base.BaseModel

class LegacyScreen : BaseModel() {

    private val titleSubject: FlowableProcessor<LegacyAction.Title> = BehaviorProcessor.create<LegacyAction.Title>().toSerialized()
    val titleStream: Flowable<LegacyAction.Title> = titleSubject

    /**
     * PublishProcessor keeps no last value, so a message dispatched before anyone subscribes is
     * lost.
     */
    private val dispatcherShowMessage = PublishProcessor.create<LegacyAction.MessageAction>()
    val messageStream: Flowable<LegacyAction.MessageAction> = dispatcherShowMessage.toSerialized()

    fun dispatch(action: LegacyAction.MessageAction) {
        dispatcherShowMessage.onNext(action)
    }
}
