/*
 * Fills a settings row from a SettingEntity of type ITEM and reports taps with that entity's
 * entityId through RowClickListener. Entities of any other type leave the row as it was.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.list.settings

import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.base.extensions.setSafeClickListener
import jp.gr.java_conf.gibsonnishi.databinding.ListItemBaseBinding
import jp.gr.java_conf.gibsonnishi.entity.SettingEntity

internal class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    interface RowClickListener {
        fun onClick(id: Int)
    }

    var listener: RowClickListener? = null
    private var binding: ListItemBaseBinding? = null

    init {
        binding = DataBindingUtil.bind(itemView)
    }

    fun bind(itemModel: SettingEntity) {
        when (itemModel.itemType) {
            SettingEntity.ItemType.ITEM -> {
                // An empty detail hides the line and clears its text, so a recycled row does not
                // show the previous detail.
                if (itemModel.detail.isEmpty()) {
                    binding?.detail?.visibility = View.GONE
                    binding?.detail?.setText("")
                } else {
                    binding?.detail?.visibility = View.VISIBLE
                    binding?.detail?.setText(itemModel.detail)
                }

                binding?.iconImage?.let { iconImage ->
                    if (itemModel.iconImageId > 0) {
                        iconImage.setImageDrawable(
                                ContextCompat.getDrawable(itemView.context, itemModel.iconImageId)
                        )
                    } else {
                        iconImage.setImageResource(0)
                    }
                }

                binding?.text?.setText(itemModel.text)
                // Replaced on each bind, so a tap reports the item bound last. The listener is
                // read at tap time.
                itemView.setSafeClickListener {
                    // Passes the item's entityId.
                    listener?.onClick(itemModel.entityId)
                }
            }
            else -> {}
        }
    }
}
