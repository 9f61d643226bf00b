/*
 * Keeps a MediaListDataObserver on a RecyclerView adapter while a lifecycle lasts: the create
 * event registers it and the destroy event unregisters it. The adapter throws
 * IllegalStateException on a repeated registration or an unknown removal, so each registrar
 * belongs to one lifecycle and is added once.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.log.Logger

/**
 * Adapterにobserverを登録し、渡されたライフサイクルに合わせて登録を解除する。
 */
class LifecycleDataObserverRegistrar(
        private val adapter: RecyclerView.Adapter<*>,
        private val observer: MediaListDataObserver) : DefaultLifecycleObserver {
    /**
     * The same observer is added in onCreate and removed in onDestroy, so the adapter holds it only between those
     * two calls.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Logger.verbose("registerAdapterDataObserver")

        adapter.registerAdapterDataObserver(observer)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.verbose("unregisterAdapterDataObserver")

        adapter.unregisterAdapterDataObserver(observer)
        super.onDestroy(owner)
    }
}
