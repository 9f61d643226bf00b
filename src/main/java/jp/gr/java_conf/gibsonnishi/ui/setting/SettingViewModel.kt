/*
 * Exposes settings state to the UI as LiveData. Each property adapts an Rx stream from the
 * settings repository, the dispatcher or the legacy mover, keeps only the latest item under
 * backpressure and delivers on the main thread. Menu lists are unwrapped to plain entity lists,
 * and legacy move result codes become user messages. The action creator is public so the view can
 * trigger the actions that feed these same streams.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.BaseViewModel
import jp.gr.java_conf.gibsonnishi.livedata.PublisherConverter
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.entity.SettingEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class SettingViewModel @Inject
constructor(
        dispatcher: SettingDispatcher,
        recordingSettingRepository: RecordingSettings,
        legacyDataUseCase: LegacyMover,
        private val resourceProvider: ResourceProvider,
        val actionCreator: SettingActionCreator
) : BaseViewModel() {

    val settingsState = PublisherConverter.toLiveData(recordingSettingRepository.settingsStream
            .onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread()))

    // The UUID observable has no backpressure of its own, so LATEST drops intermediate values if
    // the main thread falls behind.
    val storageUuid = PublisherConverter.toLiveData(recordingSettingRepository.saveStorageUuidSetting
            .asObservable()
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(AndroidSchedulers.mainThread()))

    val menuList = PublisherConverter.toLiveData(dispatcher.onMenuList
            .onBackpressureLatest()
            .map(MenuListMapper)
            .observeOn(AndroidSchedulers.mainThread()))

    // Code 1 is dropped by LegacyResultFilter. Codes 0, -2, -1 and -3 map to their messages, and
    // any other code still emits an empty string.
    val legacyMessage = PublisherConverter.toLiveData(legacyDataUseCase.result
            .onBackpressureLatest()
            .filter(LegacyResultFilter)
            .map(Function<Int, String> {
                Logger.verbose(it.toString())
                if (it == 0) {
                    resourceProvider.getString(R.string.legacy_files_completed)
                } else if (it == -2) {
                    resourceProvider.getString(R.string.legacy_files_partially_failed)
                } else if (it == -1) {
                    resourceProvider.getString(R.string.legacy_files_failed)
                } else if (it == -3) {
                    resourceProvider.getString(R.string.transfer_not_enough_space)
                } else  {
                    ""
                }
            })
            .observeOn(AndroidSchedulers.mainThread()))

    // Unwraps the dispatcher's SettingItemList into the plain item list that the view binds.
    private object MenuListMapper : Function<SettingItemList, List<SettingEntity>> {
        override fun apply(t: SettingItemList): List<SettingEntity> {
            return t.items
        }
    }

    // The filter runs before the mapper, so a 1 is never logged or turned into a message.
    private object LegacyResultFilter : Predicate<Int> {
        override fun test(it: Int): Boolean {
            return it != 1
        }
    }

}
