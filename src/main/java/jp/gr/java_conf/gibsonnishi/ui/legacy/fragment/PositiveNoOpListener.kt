/*
 * Click listener that does nothing, so a dialog's positive button appears without an action of its
 * own.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.content.DialogInterface

object PositiveNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {}
}
