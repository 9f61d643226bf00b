/*
 * Base RecyclerView adapter that shows a PagedList through an AsyncPagedListDiffer and also keeps
 * an EntityStore of entities keyed by id. The differ diffs each submitted list and passes its
 * update callbacks through listUpdateCallback to an AdapterListUpdateCallback, which fires this
 * adapter's notify events. The store is a separate collection: its changes go to the
 * KeyedListListener set with setListener, not to the RecyclerView.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.list

import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

abstract class EntityListAdapter<T, VH: RecyclerView.ViewHolder>(config: AsyncDifferConfig<T>)
    : RecyclerView.Adapter<VH>() {

    /**
     * Created on the first diff callback rather than during construction, before this adapter is
     * fully initialised.
     */
    private val lazyAdapterCallback : Lazy<AdapterListUpdateCallback> = lazy {
        AdapterListUpdateCallback(this) }
    private val adapterCallback : AdapterListUpdateCallback
        get() = lazyAdapterCallback.value

    /**
     * Forwards each diff callback to adapterCallback unchanged.
     */
    private val listUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            adapterCallback.onInserted(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            adapterCallback.onMoved(fromPosition, toPosition)
        }

        override fun onRemoved(position: Int, count: Int) {
            adapterCallback.onRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            adapterCallback.onChanged(position, count, payload)
        }
    }

    private val asyncDiffer : AsyncPagedListDiffer<T>
            = AsyncPagedListDiffer(listUpdateCallback, config)

    private val store = EntityStore<T>()

    /**
     * Counts the differ's current paged list, not the store.
     */
    override fun getItemCount(): Int = asyncDiffer.itemCount

    val currentList: PagedList<T>?
        get() = asyncDiffer.currentList

    /**
     * May return null, as PagedList does for placeholder positions.
     */
    fun getItem(position: Int): T? {
        return asyncDiffer.getItem(position)
    }

    fun clear() = store.clear()

    val storeSize: Int
        get() = store.size()

    fun containsKey(key: String): Boolean {
        return store.containsKey(key)
    }

    val entities: List<T> get() = store.values

    /**
     * The numeric id becomes the string key, so 42 becomes "42". A checked item is stored or
     * refreshed, and an unchecked one is removed.
     */
    fun put(id: Long, entity: T, isItemChecked: Boolean) {
        val key: String = id.toString()
        store.put(key, entity, isItemChecked)
    }

    fun setListener(listener: KeyedListListener<T>) {
        store.listener = listener
    }

    fun replaceAll(entities: List<T>) = store.replaceAll(entities)

    fun submitList(newList: PagedList<T>?) = asyncDiffer.submitList(newList)
}
