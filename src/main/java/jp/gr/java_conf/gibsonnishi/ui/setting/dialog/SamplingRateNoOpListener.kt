/*
 * A click listener that does nothing, used for the sampling rate dialog's close button.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting.dialog

import android.content.DialogInterface

object SamplingRateNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // NOP
    }
}
