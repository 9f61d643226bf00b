package jp.gr.java_conf.gibsonnishi.ui.view.list

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.m

/**
 * The shown items come from asyncDiffer; EntityStore holds a separate keyed set, such as checked
 * entries.
 */
abstract class EntityListAdapter<T, VH: RecyclerView.ViewHolder>(config: androidx.recyclerview.widget.c<T>)
    : RecyclerView.Adapter<VH>() {

    /**
     * Lazy so the wrapper around this adapter is built on first use, not while its initializers
     * still run.
     */
    private val lazyDiffer : Lazy<androidx.recyclerview.widget.b> = lazy {
        androidx.recyclerview.widget.b(this) }
    private val differ : androidx.recyclerview.widget.b
        get() = lazyDiffer.value

    /**
     * Forwards each diff callback to differ unchanged.
     */
    private val listUpdateCallback: m = object : m {

        override fun a(position: Int, count: Int) {
            differ.a(position, count)
        }

        override fun b(fromPosition: Int, toPosition: Int) {
            differ.b(fromPosition, toPosition)
        }

        override fun c(position: Int, count: Int) {
            differ.c(position, count)
        }

        override fun d(position: Int, count: Int, payload: Any?) {
            differ.d(position, count, payload)
        }
    }

    private val asyncDiffer : e.r.a<T>
            = e.r.a(listUpdateCallback, config)

    private val store = EntityStore<T>()

    /**
     * Counts the diffed list, not the store.
     */
    override fun getItemCount(): Int = asyncDiffer.c()

    val currentList: e.r.g_2<T>?
        get() = asyncDiffer.a()

    fun getItem(position: Int): T? {
        return asyncDiffer.b(position)
    }

    fun clear() = store.clear()

    val storeSize: Int
        get() = store.size()

    fun containsKey(key: String): Boolean {
        return store.containsKey(key)
    }

    fun getEntities(): List<T> = store.values

    /**
     * The id is stored as its decimal string, e.g. 42L becomes "42".
     */
    fun put(id: Long, entity: T, isItemChecked: Boolean) {
        val key: String = id.toString()
        store.put(key, entity, isItemChecked)
    }

    fun setListener(listener: KeyedListListener<T>) {
        store.listener = listener
    }

    fun replaceAll(entities: List<T>) = store.replaceAll(entities)

    fun submitList(newList: e.r.g_2<T>?) = asyncDiffer.f(newList)
}
