/*
 * Shows a settings menu of SettingEntity rows, choosing the layout and holder from each entry's
 * itemType value. RecyclerView calls getItemViewType, then onCreateViewHolder with that value,
 * then onBindViewHolder. onBindViewHolder gives content rows a forwarder to the ItemClickListener
 * set by setItemClickListener.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.list.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.entity.SettingEntity
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

internal class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface ItemClickListener {
        fun onClick(id: Int)
    }

    private val menu: MutableList<SettingEntity> = mutableListOf()

    /**
     * Copies the given entries so later changes to the caller's list do not affect the adapter,
     * then redraws every row.
     */
    fun setMenu(menu: List<SettingEntity>) {
        this.menu.clear()
        this.menu.addAll(menu)
        notifyDataSetChanged()
    }

    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return menu.size
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here is the viewType matched in onCreateViewHolder; a value matching
        // neither ITEM nor SEPARATOR makes creation throw.
        return menu[position].itemType.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = menu[position]
        if (holder is ContentViewHolder) {
            holder.bind(item)
            // Set on every bind; the id passed on is whatever the holder reports, not the
            // adapter position.
            holder.listener = object : ContentViewHolder.RowClickListener {
                override fun onClick(id: Int) {
                    // itemClickListener is read at tap time, so a listener set after binding still
                    // receives the click.
                    itemClickListener?.onClick(id)
                }
            }
        } else if (holder is SeparatorViewHolder) {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            SettingEntity.ItemType.ITEM.value -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_setting_contents, parent, false)
                holder = ContentViewHolder(view)
            }
            SettingEntity.ItemType.SEPARATOR.value ->  {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_setting_separator, parent, false)
                holder = SeparatorViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("viewType error")
            }
        }
        return holder
    }
}
