package jp.gr.java_conf.gibsonnishi.util

import android.view.Menu
import android.view.MenuItem
import e.a.n.b

/**
 * Delegating wrapper. The constructor rejects a null callback.
 */
class SafeActionModeCallback(private var callback: b.a?) : b.a {

    init {
        if (callback == null) throw NullPointerException("ActionMode.Callback cannot be null.")
    }

    override fun a(mode: b?) {
        callback?.a(mode)
        // Dropping the reference here makes every later call return false instead of reaching the
        // old callback.
        callback = null
    }

    override fun b(mode: b?, menu: Menu?): Boolean = callback?.b(mode, menu) ?: false

    override fun e(mode: b?, menu: Menu?): Boolean = callback?.e(mode, menu) ?: false

    override fun f(mode: b?, item: MenuItem?): Boolean = callback?.f(mode, item) ?: false
}
