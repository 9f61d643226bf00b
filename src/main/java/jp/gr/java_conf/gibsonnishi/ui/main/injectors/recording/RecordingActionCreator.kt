/*
 * Turns recording-screen events into work and publishes the outcomes as actions on
 * ActionDispatcher instead of returning them. It reads the recording settings and storage state,
 * drives RecordingController, and opens dialogs or the settings screen. The latest-media lookup
 * and the audio-config detection run on the io scheduler and dispatch their results on the main
 * thread. onRecordButtonClicked is the main path: it stops media playback, checks permissions and
 * storage, and then starts, pauses or resumes according to the controller's state. Several methods
 * do nothing, or refuse, while a recording is active.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromManager
import jp.gr.java_conf.gibsonnishi.core.RatingPromptManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.di.data.AudioSettingsDetector
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreator
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatter
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingErrorMessageProvider
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.helper.AssessmentLauncher
import jp.gr.java_conf.gibsonnishi.helper.FeedbackMailer
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.helper.ServiceStarter
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper
import jp.gr.java_conf.gibsonnishi.service.RecordingService
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingActivity
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection

class RecordingActionCreator @Inject constructor(
	private val dispatcher: ActionDispatcher,
	private val resourceProvider: ResourceProvider,
	private val recordingEngine: RecordingController,
	private val recordingSettingRepository: RecordingSettings,
	private val recordableTimeUseCase: RecordingInfoFormatter,
	private val audioRecordUseCase: RecordCreator,
	private val autoRecordingConfigUseCase: AudioSettingsDetector,
	private val timeElapsedUseCase: RatingPromptManager,
	private val mediaStoreRepository: MediaStoreRepository,
	private val mediaSessionConnection: MediaSessionConnection,
	private val recordingError: RecordingErrorMessageProvider
) {

	/**
	 * Shown through the fragment's child fragment manager, so the dialog is tied to that fragment
	 * rather than to the activity.
	 */
	private fun showAudioRecordConfigErrorDialog(fragment: Fragment) {
		AudioRecordConfigErrorDialog.create().showDialogFromManager(fragment.childFragmentManager, "AudioRecordConfigErrorDialogFragment")
	}

	/**
	 * permissionWarning travels as the request_permission_warning.key extra. onRecordButtonClicked
	 * passes true when the removable save volume is not accessible. Any exception thrown while
	 * building or starting the intent is reported and swallowed, so the caller carries on.
	 */
	private fun openSettings(context: Context, permissionWarning: Boolean) {
		try {
			val packageName = context.packageName
			val intent = Intent(context, SettingActivity::class.java).apply {
				// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
				// Activity.
				flags = Intent.FLAG_ACTIVITY_NEW_TASK
				setPackage(packageName)
				putExtra("request_permission_warning.key", permissionWarning)
			}
			context.startActivity(intent)
		} catch (e: Exception) {
			Logger.reportException(e)
		}
	}

	/**
	 * On error the failure is logged and the placeholder title "---" is dispatched, so the title
	 * stream still receives a value.
	 */
	fun fetchLatestRecordingTitle() {
		mediaStoreRepository.getLatestMedia()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(
				onError = {
					Logger.infoWithThrowable("fetchLatestRecordingTitle", it)
					dispatcher.dispatchRecordingTitle(RecordingTitleAction("---"))
				},
				onSuccess = {
					dispatcher.dispatchRecordingTitle(RecordingTitleAction(it.name))
				}
			)
	}

	/**
	 * Runs only while not recording. A removable save volume is used only if it is both accessible
	 * and mounted. Otherwise the setting falls back to external_primary and the time is computed
	 * for the rebuilt entity.
	 */
	fun updateRecordableTime(context: Context) {
		if (!recordingEngine.isActive) {
			val saveRecording = recordingSettingRepository.buildEntity()

			// 保存先ストレージにアクセス可能か判定
			if (saveRecording.isRemovableVolume) {
				val read = StorageAccess.hasVolumeAccess(context, saveRecording.volume)
				Logger.verbose("removable")
				if (read && StorageSpaceUtils.isVolumeMounted(context, saveRecording.volume)) {
					Logger.verbose("granted")
					dispatcher.dispatchRecordableTime(RecordableTimeAction(recordableTimeUseCase.getInfoText(saveRecording)))
				} else {
					Logger.verbose("denied")
					// This persists the fallback, so later buildEntity calls, including the one
					// made when recording starts, use the primary storage.
					recordingSettingRepository.setSaveStorageUuid("external_primary")
					val recordingEntity = recordingSettingRepository.buildEntity()
					val message = recordableTimeUseCase.getInfoText(recordingEntity)
					dispatcher.dispatchRecordableTime(RecordableTimeAction(message))
				}
			} else {
				Logger.verbose("primary ok")
				dispatcher.dispatchRecordableTime(RecordableTimeAction(recordableTimeUseCase.getInfoText(saveRecording)))
			}
		}
	}

	/**
	 * An error code of 0 is ignored. An empty message is not dispatched, but the controller's
	 * error code is reset whether or not a message was shown.
	 */
	fun showRecordingError(errorCode: Int) {
		if (errorCode != 0) {
			val errorMsg = recordingError.getErrorMessage(errorCode)
			if (errorMsg.isNotEmpty()) {
				dispatcher.dispatchMessage(MessageAction(errorMsg))
			}
			recordingEngine.resetErrorCode()
		}
	}

	/**
	 * While recording, every menu item is refused with the setting_lock message. Otherwise the
	 * item id picks the action, and any other id does nothing.
	 */
	fun onMenuItemSelected(context: Context, item: MenuItem) {
		// 録音中はメニューの操作を受け付けない
		if (recordingEngine.isActive) {
			dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.setting_lock)))
			return
		}

		when (item.itemId) {
			R.id.action_settings -> openSettings(context, false)
			R.id.action_assessment -> AssessmentLauncher.launch(context)
			R.id.action_ad -> ServiceStarter.refresh(context)
			R.id.action_inquiry -> FeedbackMailer.sendFeedbackEmail(context)
		}
	}

	/**
	 * The Boolean from detectAsync picks the message: true gives the reset message and false gives
	 * the failed message. An error also gives the failed message and is reported.
	 */
	fun checkAutoRecordingConfig() {
		autoRecordingConfigUseCase.detectAsync()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(
				onSuccess = {
					if (it) {
						dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.dialog_audio_setting_error_reset)))
					} else {
						dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.dialog_audio_setting_error_failed)))
					}
				},
				onError = {
					dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.dialog_audio_setting_error_failed)))
					Logger.reportException(it)
				})
	}

	/**
	 * Nothing is shown unless shouldShowRating returns true.
	 */
	fun showReviewDialog(fragment: Fragment) {
		if (timeElapsedUseCase.shouldShowRating()) {
			ReviewDialogFragment.create().showDialogFromManager(fragment.childFragmentManager, "ReviewDialogFragment")
		}
	}

	fun showSnackbar(root: View, message: String) {
		Logger.verbose("call message:$message")
		Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show()
	}

	/**
	 * Stops media playback when the state advertises ACTION_PLAY, or when it advertises
	 * ACTION_PLAY_PAUSE while STATE_PAUSED. For example, a paused session advertising only
	 * ACTION_PLAY_PAUSE matches the second test.
	 */
	fun onRecordButtonClicked(fragment: Fragment) {
		val playbackState = mediaSessionConnection.playbackState.value
		// With no published playback state, recording continues without calling stop().
		if (playbackState != null) {
			// 再生操作が可能な状態か判定
			if ((playbackState.actions and PlaybackStateCompat.ACTION_PLAY) != 0L || ((playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L && playbackState.state == PlaybackStateCompat.STATE_PAUSED)) {
				mediaSessionConnection.transportControls.stop()
			}
		}

		with(fragment) {
			// 録音権限があるか確認
			val isRecordPermissionAllowed = PermissionHelper.hasDeniedPermission(requireContext(), PermissionLists.recordPermission).not()
			// The microphone is checked before storage, so a user missing both permissions sees
			// only the microphone message.
			if (!isRecordPermissionAllowed) {
				dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.error_not_available_microphone)))
				return
			}

			// ストレージ権限があるか確認
			if (PermissionHelper.hasDeniedPermission(requireContext(), PermissionLists.storagePermissions)) {
				dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.error_not_available_storage)))
				return
			}

			// Android P 以下の場合
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				if (!recordingSettingRepository.ensureInternalDirectory()) {
					dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.dialog_create_directory_error_title)))
				}
			}

			// 録音開始、一時停止、再開
			when (recordingEngine.getState()) {
				RecordingController.RecordingState.STOP -> {
					val recording = recordingSettingRepository.buildEntity()

					// 保存先ストレージにアクセス可能か判定
					if (recording.isRemovableVolume && !requireContext().run {
							StorageAccess.hasVolumeAccess(this, recording.volume)
						}) {
						openSettings(requireContext(), true)
						return
					}

					// ストレージが残っているか
					if (requireContext().run {
							// 4096 bytes or less counts as full: 4096 available bytes stops here,
							// while 4097 continues.
							StorageSpaceUtils.getRootStorageSpace(this, recording.volume, true).availableBytes <= 4096L
						}) {
						dispatcher.dispatchMessage(MessageAction(resourceProvider.getString(R.string.message_error_external_storage_empty)))
						return
					}

					// When canRecord rejects the settings, the config error dialog offers to rerun
					// detection through checkAutoRecordingConfig.
					if (audioRecordUseCase.canRecord(recording)) {
						RecordingService.requestNotificationUpdate(requireContext())
						recordingEngine.start(recording)
					} else {
						showAudioRecordConfigErrorDialog(this)
					}
				}

				RecordingController.RecordingState.RECORDING -> {
					recordingEngine.pause()
				}

				RecordingController.RecordingState.PAUSED -> {
					recordingEngine.resume()
				}
				else -> Unit
			}
		}
	}

	/**
	 * Checks isActive first, so stop is never called on an idle controller.
	 */
	fun stopRecordingIfActive() {
		if (recordingEngine.isActive) {
			recordingEngine.stop()
		}
	}

}
