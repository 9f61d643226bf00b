/*
 * Keeps entities in an insertion-ordered map and reports each change to a KeyedListListener, which
 * also supplies the keys for replaceAll.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.list

/**
 * Entity store for list view
 *
 * This class holds entity of list
 */
class EntityStore<T> {
    var listener: KeyedListListener<T>? = null
    private val items =  mutableListOf<T>()

    private val entriesByKey: MutableMap<String, T> = LinkedHashMap()

    fun clear() {
        items.clear()
        entriesByKey.clear()
        listener?.onItemsRemoved("", listOf())
    }

    fun size(): Int {
        return entriesByKey.size
    }

    fun containsKey(key: String): Boolean {
        return entriesByKey.containsKey(key)
    }

    val values: List<T>
        get() = entriesByKey.values.toList()

    /**
     * Keys come from the listener, so with no listener nothing is stored. Entities with an empty
     * key are skipped, and a repeated key keeps the last entity. The listener hears nothing when
     * the result is empty.
     */
    fun replaceAll(entities: List<T>) {
        entriesByKey.clear()
        entities.forEach { entity ->
            listener?.keyOf(entity)?.takeIf { it.isNotEmpty() }?.let { key ->
                entriesByKey[key] = entity
            }
        }

        if (!entriesByKey.isEmpty()) {
            listener?.onItemsChanged("", values)
        }
    }

    fun put(key: String, entity: T, isItemChecked: Boolean) {
        if (isItemChecked) {
            // Removing first moves a re-checked key to the end of the LinkedHashMap order;
            // reassigning alone would keep its old place.
            entriesByKey.remove(key)
            entriesByKey[key] = entity
            listener?.onItemsChanged(key, values)
        } else {
            entriesByKey.remove(key)
            listener?.onItemsRemoved(key, values)
        }
    }
}
