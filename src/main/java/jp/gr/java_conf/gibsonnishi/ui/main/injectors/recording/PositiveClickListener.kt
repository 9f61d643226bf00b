/*
 * Handles the rating dialog's positive button by opting the user out of further prompts, then
 * launching the assessment with the builder's context.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import jp.gr.java_conf.gibsonnishi.helper.AssessmentLauncher

class PositiveClickListener(private val builder: AlertDialog.Builder, private val fragment: ReviewDialogFragment, appName: String): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        fragment.timeElapsedUseCase.optOut()
        AssessmentLauncher.launch(builder.context)
    }
}
