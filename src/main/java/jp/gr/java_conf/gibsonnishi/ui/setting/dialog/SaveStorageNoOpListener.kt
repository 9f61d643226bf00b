/*
 * A click listener that does nothing, used for the save storage dialog's close button.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting.dialog

import android.content.DialogInterface

object SaveStorageNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // NOP
    }
}
