/*
 * Turns Rx Flowables from the recording engine, the action dispatcher and the settings repository
 * into LiveData for RecordingFragment. Each stream picks a backpressure strategy, maps its values
 * to display strings where needed, switches to the Android main thread, and is then converted by
 * toPublishLiveData. The main-thread switch comes before the conversion, so values reach the
 * LiveData on the UI thread. The action creator is exposed as a public property so the fragment
 * sends its actions through the instance injected here.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.BaseViewModel
import jp.gr.java_conf.gibsonnishi.base.extensions.toPublishLiveData
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.core.TimeFormatter
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController
import jp.gr.java_conf.gibsonnishi.helper.AudioQualityFormatter

class RecordingStore @Inject constructor(
  dispatcher: ActionDispatcher,
  recordingSettingRepository: RecordingSettings,
  private val resourceProvider: ResourceProvider,
  recordingEngine: RecordingController,
  private val formatUseCase: TimeFormatter,
  val actionCreator: RecordingActionCreator
) : BaseViewModel() {

  /**
   * Each mapper object only takes the data string out of its action type. They are used with map
   * on the dispatcher streams.
   */
  private object LatestRecordMapper : Function<RecordingTitleAction, String> {
    override fun apply(it: RecordingTitleAction) = it.data
  }

  private object RecordableTitleMapper : Function<RecordableTimeAction, String> {
    override fun apply(it: RecordableTimeAction) = it.data
  }

  private object MessageMapper : Function<MessageAction, String> {
    override fun apply(it: MessageAction) = it.data
  }

  val filePath = recordingEngine.filePathFlow
      .onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  val errorCode = recordingEngine.errorCodeFlow
      .onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  val latestRecord = dispatcher.titleStream
      .onBackpressureLatest()
      .map(LatestRecordMapper)
      .observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  /**
   * Uses onBackpressureBuffer rather than onBackpressureLatest. A burst of state changes is queued
   * instead of cut down to the newest, so a short PAUSED or STOP can still reach the fragment.
   */
  val recordingState = recordingEngine.stateFlow
      .onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  val message = dispatcher.messageStream
      .onBackpressureLatest()
      .map(MessageMapper)
      .observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  /**
   * Formats the engine's elapsed time through formatDuration.
   */
  val elapsedTime = recordingEngine.elapsedTimeFlow
      .onBackpressureLatest()
      .map { formatUseCase.formatDuration(it) }
      .observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  val recordableTitle = dispatcher.recordableTimeStream
      .onBackpressureLatest()
      .map(RecordableTitleMapper)
      .observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  /**
   * The engine's recordable-time values are passed on without a formatter, unlike elapsedTime.
   */
  val subtitle = recordingEngine.recordableTimeFlow
      .onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
  /**
   * Each settings emission is turned into text by AudioQualityFormatter, which uses
   * resourceProvider for the strings.
   */
  val settingText = recordingSettingRepository.settingsStream
      .onBackpressureLatest().map { setting -> AudioQualityFormatter.describeEntity(resourceProvider, setting) }
      .observeOn(AndroidSchedulers.mainThread())
      .toPublishLiveData()
}
