/*
 * Binds MediaEntity items into MediaViewHolder rows and treats EntityListAdapter's keyed store as
 * a selection set. A long press or a check on a row passes the inverted checked state to put and
 * redraws that row. A plain click also does this while the store is non-empty; otherwise it is
 * forwarded to clickListener. Item diffs use the id and equality callbacks in the companion.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.view.list.EntityListAdapter

class MediaListAdapter : EntityListAdapter<MediaEntity, RecyclerView.ViewHolder>(ASYNC_CONFIG) {
    var clickListener: OnItemClickListener<MediaEntity>? = null

    init {
        // Stable ids come from the entity id. A position with no item reports -1.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position)?.id ?: -1L
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int) {
        when (holder) {
            is MediaViewHolder -> {
                getItem(position)?.let { item ->
                    holder.bind(item, containsKey(item.id.toString()))
                    // A new listener object is assigned on every bind and captures this holder.
                    // adapterPosition is read at click time, so it reflects moves made after
                    // binding.
                    holder.listener = object : MediaViewHolder.Listener {
                        override fun onItemClick(item: MediaEntity?, checked: Boolean) {
                            item?.let {
                                // A non-empty store means selection mode, in which a click toggles
                                // the row the same way a long press does.
                                if (storeSize > 0) {
                                    Logger.verbose("Choice")
                                    put(it.id, it, !checked)
                                    notifyItemChanged(holder.adapterPosition)
                                } else {
                                    Logger.verbose("Click")
                                    clickListener?.onItemClick(item)
                                }
                            }
                        }

                        override fun onItemLongClick(item: MediaEntity?, checked: Boolean): Boolean {
                            item?.let {
                                put(it.id, it, !checked)
                                notifyItemChanged(holder.adapterPosition)
                            }

                            return true
                        }

                        override fun onItemCheck(item: MediaEntity?, checked: Boolean) {
                            Logger.verbose("onSelectedChanged:$item")

                            item?.let {
                                put(it.id, it, !checked)
                                notifyItemChanged(holder.adapterPosition)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_media, parent, false)
        // viewType is ignored, and every row inflates item_list_media.
        return MediaViewHolder(view)
    }

    companion object {
        /**
         * areContentsTheSame compares whole items with ==. areItemsTheSame compares only ids.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<MediaEntity>() {
            override fun areContentsTheSame(
                    oldItem: MediaEntity, newItem: MediaEntity): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                    oldItem: MediaEntity, newItem: MediaEntity): Boolean {
                return oldItem.id == newItem.id
            }
        }
        /**
         * Built once in the companion and shared by every adapter instance.
         */
        private val ASYNC_CONFIG = AsyncDifferConfig.Builder(diffCallback).build()
    }
}
