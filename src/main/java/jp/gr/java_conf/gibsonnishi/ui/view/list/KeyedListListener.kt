package jp.gr.java_conf.gibsonnishi.ui.view.list

/**
 * Listener notified by [EntityStore] when its keyed entries change
 */
interface KeyedListListener<T> {
    fun onItemsRemoved(key: String, list: List<T>)
    fun onItemsChanged(key: String, list: List<T>)
    /**
     * Must be non-empty; replaceAll drops items with an empty key.
     */
    fun keyOf(item: T): String
}
