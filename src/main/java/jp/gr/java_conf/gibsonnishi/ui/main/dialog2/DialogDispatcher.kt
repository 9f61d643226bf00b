/*
 * Acts as a hub where callers push selection, delete, rename and completion actions, which
 * observers read as Flowables. Selection uses a BehaviorProcessor, so a new subscriber at once
 * receives the most recent selection. The other three use PublishProcessors, which hand each
 * action only to subscribers present at dispatch time.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import jp.gr.java_conf.gibsonnishi.base.BaseModel

class DialogDispatcher : BaseModel() {

    private val selectAllTitleSubject = BehaviorProcessor.create<Any>().toSerialized()
    /**
     * toSerialized lets onNext be called from several threads without interleaving signals.
     */
    private val selectAllSubject = BehaviorProcessor.create<SelectionAction>().toSerialized()
    val selectAll: Flowable<SelectionAction> = selectAllSubject

    /**
     * An action dispatched while nothing subscribes is dropped, unlike on selectAll.
     */
    private val deleteSubject = PublishProcessor.create<FlagAction>()
    val delete: Flowable<FlagAction> = deleteSubject.toSerialized()

    private val renameSubject = PublishProcessor.create<RenameAction>()
    val rename: Flowable<RenameAction> = renameSubject.toSerialized()

    private val actionDoneSubject = PublishProcessor.create<MessageAction>()
    val actionDone: Flowable<MessageAction> = actionDoneSubject.toSerialized()

    fun dispatchSelectAll(action: SelectionAction) = selectAllSubject.onNext(action)

    fun dispatchDelete(action: FlagAction) = deleteSubject.onNext(action)

    fun dispatchRename(action: RenameAction) = renameSubject.onNext(action)

    fun dispatchActionDone(action: MessageAction) = actionDoneSubject.onNext(action)
}
