/*
 * Adapts Kotlin lambdas to the adapter and icon-bar listener interfaces. These cover item clicks
 * on MediaListAdapter and debounced item clicks on ActionModeIconBar. They also cover keyed
 * selection changes, where mapKey supplies each item's key and selection or deselection receives
 * that key together with its items.
 */
package jp.gr.java_conf.gibsonnishi.util

import android.os.Handler
import android.view.View
import jp.gr.java_conf.gibsonnishi.actionmode.view.ActionModeIconBar
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.MediaListAdapter
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.OnItemClickListener
import jp.gr.java_conf.gibsonnishi.ui.view.list.KeyedListListener

fun MediaListAdapter.setItemClickListener(listener: (MediaEntity) -> Unit) {
    clickListener = object : OnItemClickListener<MediaEntity> {
        override fun onItemClick(item: MediaEntity) {
            listener(item)
        }
    }
}

fun ActionModeIconBar.setSafeItemClickListener(listener: (View, Int) -> Unit) {
    setOnItemClickListener(object : ActionModeIconBar.OnItemClickListener {
        override fun onItemClick(v: View, i: Int) {
            // As with setSafeClickListener, the clicked view stays disabled for 100 ms to block
            // repeat taps, and listener runs right after the disable is scheduled.
            v.isEnabled = false
            Handler().postDelayed({
                v.isEnabled = true
            }, 100)
            listener(v, i)
        }

    })
}

fun MediaListAdapter.setSelectionListener(selection: (String, List<MediaEntity>) -> Unit, deselection: (String, List<MediaEntity>) -> Unit, mapKey: (MediaEntity) -> String) {
    setListener(object : KeyedListListener<MediaEntity> {
        override fun onItemsChanged(key: String, items: List<MediaEntity>) {
            selection(key, items)
        }

        override fun onItemsRemoved(key: String, items: List<MediaEntity>) {
            deselection(key, items)
        }

        // The adapter gets item keys through keyOf, which here is whatever mapKey the caller
        // passed.
        override fun keyOf(item: MediaEntity): String {
            return mapKey(item)
        }

    })
}
