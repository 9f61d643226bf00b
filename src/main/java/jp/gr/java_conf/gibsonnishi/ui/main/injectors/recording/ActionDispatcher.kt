/*
 * Routes recording-screen actions to subscribers through three Rx processors. Title and
 * recordable-time values go through BehaviorProcessors, which replay the latest value to each new
 * subscriber. Messages go through a PublishProcessor, which delivers only to current subscribers.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import jp.gr.java_conf.gibsonnishi.base.BaseModel

class ActionDispatcher : BaseModel() {
	/**
	 * toSerialized lets onNext be called from several threads while each subscriber still receives
	 * the values one at a time.
	 */
	private val titleSubject: FlowableProcessor<RecordingTitleAction> = BehaviorProcessor.create<RecordingTitleAction>().toSerialized()
	val titleStream: Flowable<RecordingTitleAction> = titleSubject

	private val recordableTimeSubject: FlowableProcessor<RecordableTimeAction> = BehaviorProcessor.create<RecordableTimeAction>().toSerialized()
	val recordableTimeStream: Flowable<RecordableTimeAction> = recordableTimeSubject

	/**
	 * A PublishProcessor keeps no last value, so a message dispatched while nobody is subscribed
	 * is never delivered.
	 */
	private val dispatcherMessage: PublishProcessor<MessageAction> = PublishProcessor.create()
	val messageStream: Flowable<MessageAction> = dispatcherMessage.toSerialized()

	fun dispatchRecordingTitle(action: RecordingTitleAction) {
		titleSubject.onNext(action)
	}

	fun dispatchMessage(action: MessageAction) {
		dispatcherMessage.onNext(action)
	}

	fun dispatchRecordableTime(action: RecordableTimeAction) {
		recordableTimeSubject.onNext(action)
	}

}
