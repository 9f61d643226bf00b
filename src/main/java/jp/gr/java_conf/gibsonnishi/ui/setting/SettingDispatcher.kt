/*
 * Keeps the latest menu list in a serialized BehaviorProcessor, so dispatch can be called from any
 * thread and each new subscriber to onMenuList first receives the most recent list.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import jp.gr.java_conf.gibsonnishi.base.BaseModel

class SettingDispatcher: BaseModel() {

    private val titleSubject = BehaviorProcessor.create<Any>().toSerialized()
    private val menuListSubject = BehaviorProcessor.create<SettingItemList>().toSerialized()

    val onMenuList: Flowable<SettingItemList> = menuListSubject

    fun dispatch(action: SettingItemList) {
        menuListSubject.onNext(action)
    }

}
