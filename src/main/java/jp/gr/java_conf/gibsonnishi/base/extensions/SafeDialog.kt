/*
 * Shows a DialogFragment under a tag, either through an activity's support FragmentManager or
 * through a given manager. The dialog is skipped when one with that tag is already showing or the
 * manager is destroyed. Once state is saved, it falls back to an add transaction committed with
 * state loss. Also provides a click listener that disables the view for 100 ms after each click.
 */
package jp.gr.java_conf.gibsonnishi.base.extensions

import android.os.Handler
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

fun <T: DialogFragment, Z: FragmentActivity> T.showDialogFromActivity(activity: Z, tag: String) {

    val fragmentManager = activity.supportFragmentManager

    // 同じタグのダイアログが既に開いている場合は再度開かない
    if ((fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog != null) return

    if (fragmentManager.isDestroyed) return

    // showNow throws IllegalStateException after the state is saved, so the dialog is added with a
    // manual transaction instead.
    if (fragmentManager.isStateSaved) {
        // 状態保存後は状態の喪失を許容してコミットする
        fragmentManager.beginTransaction().apply {
            add(this@showDialogFromActivity, tag)
            commitAllowingStateLoss()
        }
    } else {
        showNow(fragmentManager, tag)
    }

}

fun <T: DialogFragment, Z: FragmentManager> T.showDialogFromManager(fragmentManager: Z, tag: String) {

    // 同じタグのダイアログが既に開いている場合は再度開かない
    if ((fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog != null) return

    if (fragmentManager.isDestroyed) return

    if (fragmentManager.isStateSaved) {
        // 状態保存後は状態の喪失を許容してコミットする
        fragmentManager.beginTransaction().apply {
            add(this@showDialogFromManager, tag)
            commitAllowingStateLoss()
        }
    } else {
        showNow(fragmentManager, tag)
    }

}

/**
 * 連続クリックを防ぐリスナー
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setSafeClickListener(listener: (T) -> Unit) {
    setOnClickListener {
        it ?: return@setOnClickListener

        it.apply {
            isEnabled = false
            // 100ms後に再び有効にする
            Handler().postDelayed({ isEnabled = true }, 100)
        }

        // The view reaching this lambda is the one the listener was set on, which is what makes
        // the cast back to T hold.
        listener(it as T)
    }
}
