/*
 * Shows a non-cancelable alert about legacy files and offers three choices. onCreateDialog gets a
 * MainStore scoped to this fragment from the injected factory. The positive button opens legacy
 * files through the store's actionCreator, the neutral button stores a dismissed flag in
 * AppSettings, and the negative button does nothing beyond the dialog's own dismissal. The start
 * and end of the dialog's lifetime are logged.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.MainStore

class WarningLegacyDirectoryDialogFragment : DaggerDialogFragment() {

    companion object {
        fun newInstance() = WarningLegacyDirectoryDialogFragment()
    }

    @Inject
    lateinit var storeProvider: ViewModelFactory

    @Inject
    lateinit var resourceProvider: ResourceProvider

    @Inject
    lateinit var appStatePreferences: AppSettings

    lateinit var store: MainStore

    /**
     * A no-op listener still makes the button appear, because AlertDialog dismisses itself on any
     * button click.
     */
    object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("WarningLegacyDirectoryDialogFragment session_start")
        // The store must be set here, before any button can fire, because the positive button's
        // lambda reads it at click time.
        store = storeProvider.getFragmentViewModel(this, MainStore::class)

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle)
        builder.setTitle(R.string.legacy_files_dialog_title)
        builder.setMessage(R.string.legacy_files_dialog_message)
        builder.setPositiveButton(R.string.legacy_files_title) { _, _ ->
            store.actionCreator.openLegacyFiles(requireActivity())
        }
        builder.setNegativeButton(R.string.rating_btn_later, NoOpClickListener)
        // Persists true through setLegacyFilesDialogDismissed, and the dialog then closes like it
        // does for any button click.
        builder.setNeutralButton(R.string.message_text_next_hide_exe, { _, _ ->
            appStatePreferences.setLegacyFilesDialogDismissed(true)
        })
        builder.setCancelable(false)
        // DialogFragment applies its own cancelable flag to the dialog it hosts, so this
        // fragment-level setting is what blocks back presses and outside taps.
        isCancelable = false
        return builder.create()
    }

    override fun onDestroyView() {
        Logger.debug("WarningLegacyDirectoryDialogFragment session_end")
        super.onDestroyView()
    }
}
