/*
 * Wraps an ActionMode.Callback and forwards each call to it until onDestroyActionMode. After that
 * the reference is dropped, and later calls return false without reaching the wrapped callback.
 */
package jp.gr.java_conf.gibsonnishi.util

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode

class SafeActionModeCallback(private var callback: ActionMode.Callback?) : ActionMode.Callback {

    /**
     * Null is rejected at construction, so every forwarding call made before destroy reaches a
     * real callback.
     */
    init {
        if (callback == null) throw NullPointerException("ActionMode.Callback cannot be null.")
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        callback?.onDestroyActionMode(mode)
        callback = null
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = callback?.onCreateActionMode(mode, menu) ?: false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = callback?.onPrepareActionMode(mode, menu) ?: false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = callback?.onActionItemClicked(mode, item) ?: false
}
