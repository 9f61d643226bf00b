/*
 * Builds a rating prompt that cannot be cancelled, whose three buttons each decide future
 * prompting through the injected RatingPromptManager. The positive button opts out and launches
 * the assessment, the neutral button stores the current time, and the negative button opts out.
 * Both injected fields must be set before onCreateDialog reads them, which DaggerDialogFragment
 * does when the fragment attaches.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.core.RatingPromptManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class ReviewDialogFragment: DaggerDialogFragment() {
    companion object {
        fun create(): ReviewDialogFragment = ReviewDialogFragment()
    }

    @Inject
    internal lateinit var resourceProvider: ResourceProvider

    /**
     * Internal so that PositiveClickListener can reach this manager through the fragment it is
     * given.
     */
    @Inject
    internal lateinit var timeElapsedUseCase: RatingPromptManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("ReviewDialogFragment session_start")
        val appName = resourceProvider.getString(R.string.app_name)

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle).apply {
            setTitle(R.string.rating_title)
            setMessage(resourceProvider.getFormattedString(R.string.rating_text, appName))
            // The builder itself is passed so that the listener can read its context when the
            // button is pressed.
            setPositiveButton(R.string.rating_btn_ok, PositiveClickListener(this,this@ReviewDialogFragment, appName))
            setNeutralButton(R.string.rating_btn_later) { _, _ -> timeElapsedUseCase.storeCurrentTime() }
            setNegativeButton(R.string.rating_btn_no) { _, _ -> timeElapsedUseCase.optOut() }
            // The back key and outside taps cannot dismiss the dialog, so one of the three buttons
            // always decides what happens next.
            setCancelable(false)
        }

        return builder.create()
    }

    override fun onDestroyView() {
        Logger.debug("ReviewDialogFragment session_end")
        super.onDestroyView()
    }
}
