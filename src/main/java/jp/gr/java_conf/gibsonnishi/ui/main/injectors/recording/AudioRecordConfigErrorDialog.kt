/*
 * Shows an alert after an audio recording configuration error and asks whether to detect the
 * settings again. Pressing Yes calls checkAutoRecordingConfig on the RecordingStore's action
 * creator, which later reports success or failure as a message. Cancel uses the shared no-op
 * listener, so it only closes the dialog.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

/**
 * エラー発生時に問い合わせるダイアログ
 */
class AudioRecordConfigErrorDialog : DaggerDialogFragment() {

	@Inject
	lateinit var storeProvider: ViewModelFactory

	lateinit var store: RecordingStore

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Logger.debug("AudioRecordConfigErrorDialogFragment session_start")
		// The store is fetched here rather than earlier because DaggerDialogFragment injects
		// storeProvider during onAttach; the Yes-button lambda reads it only when pressed.
		store = storeProvider.getFragmentViewModel(this, RecordingStore::class)
		val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
		with(builder) {
			setTitle(R.string.dialog_audio_setting_error_title)
			setMessage(R.string.dialog_audio_setting_error_msg)
			setPositiveButton(R.string.dialog_btn_yes) { dialog, which ->
				store.actionCreator.checkAutoRecordingConfig()
			}
			setNegativeButton(R.string.dialog_btn_cancel, NoOpClickListener)
			setCancelable(false)
		}
		return builder.create()
	}

	override fun onDestroyView() {
		Logger.debug("AudioRecordConfigErrorDialogFragment session_start")
		super.onDestroyView()
	}

	companion object {
		fun create() = AudioRecordConfigErrorDialog()
	}
}
