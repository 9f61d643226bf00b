/*
 * Click listener that does nothing, given to a dialog's OK button so that the button appears.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.content.DialogInterface

object OkNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {}
}
