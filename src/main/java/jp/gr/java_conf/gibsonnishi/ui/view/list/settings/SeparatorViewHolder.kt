/*
 * Holds a separator row in the settings list; bind accepts any SettingEntity and changes nothing
 * on the view for any item type.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.list.settings

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.databinding.SingleViewBaseBinding
import jp.gr.java_conf.gibsonnishi.entity.SettingEntity

internal class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        val binding: SingleViewBaseBinding? = DataBindingUtil.bind(itemView)
    }

    fun bind(itemModel: SettingEntity) {
        when (itemModel.itemType) {
            SettingEntity.ItemType.SEPARATOR -> {}
            else -> {}
        }
    }

}
