/*
 * Shared button listener with an empty onClick, so its button only closes the dialog.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import android.content.DialogInterface

/**
 *　ダイアログのボタンを押しても何もしない
 */
object NoOpClickListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, which: Int) {
	}
}
