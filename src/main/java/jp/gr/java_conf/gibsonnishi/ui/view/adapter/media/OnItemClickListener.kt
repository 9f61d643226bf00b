/*
 * Callback for a single tap on a list item of type T.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

interface OnItemClickListener<in T> {
    fun onItemClick(item: T)
}
