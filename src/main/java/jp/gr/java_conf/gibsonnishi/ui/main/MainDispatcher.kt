/*
 * Keeps the latest toolbar title and visibility actions in two behavior processors, so each new
 * subscriber to titles or visibilities first receives the last dispatched action.
 */
package jp.gr.java_conf.gibsonnishi.ui.main

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import jp.gr.java_conf.gibsonnishi.base.BaseModel

class MainDispatcher : BaseModel() {

    /**
     * Serialized so onNext may be called from different threads.
     */
    private val titleSubject : FlowableProcessor<TitleAction> = BehaviorProcessor.create<TitleAction>().toSerialized()
    /**
     * Exposed only as Flowable, so readers cannot emit.
     */
    val titles: Flowable<TitleAction> = titleSubject

    private val visibilitySubject : FlowableProcessor<VisibilityAction> = BehaviorProcessor.create<VisibilityAction>().toSerialized()
    val visibilities: Flowable<VisibilityAction> = visibilitySubject

    fun dispatchVisibility(action: VisibilityAction) {
        visibilitySubject.onNext(action)
    }

    fun dispatchTitle(action: TitleAction) {
        titleSubject.onNext(action)
    }
}
