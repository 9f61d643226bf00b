/*
 * Keeps a MediaListDataObserver on a RecyclerView adapter only while a fragment has a view. When
 * the fragment's own lifecycle is created, the registrar starts watching the fragment's view
 * lifecycle owners. Each new view lifecycle gets an observer that registers on create and
 * unregisters on destroy. A fragment whose view is destroyed and rebuilt thus removes and re-adds
 * the observer once per view, so the adapter's observer list stays balanced.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.log.Logger

/**
 * Adapterにobserverを登録し、FragmentのViewのライフサイクルに合わせて登録を解除する。
 */
class ViewLifecycleDataObserverRegistrar(
        private val adapter: RecyclerView.Adapter<*>,
        private val observer: MediaListDataObserver,
        private val fragment: Fragment) : DefaultLifecycleObserver {
    /**
     * Registration and unregistration are tied to each view lifecycle the fragment publishes, and
     * a null view owner adds nothing.
     */
    override fun onCreate(owner: LifecycleOwner) {
        // Observed with the fragment itself as owner, so this outlasts single views and attaches
        // to each new view lifecycle.
        fragment.viewLifecycleOwnerLiveData.observe(fragment, Observer { viewLifecycleOwner ->
            viewLifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    Logger.verbose("registerAdapterDataObserver")

                    adapter.registerAdapterDataObserver(observer)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    Logger.verbose("unregisterAdapterDataObserver")

                    adapter.unregisterAdapterDataObserver(observer)
                }
            })
        })
    }
}
