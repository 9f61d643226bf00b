/*
 * Shows one media entity as a list row and reports row taps, long presses and check box taps to a
 * Listener, each call carrying the entity and the checked flag given to bind. Data binding and the
 * theme's selectable background are resolved once, when the holder is created. bind fills the text
 * fields through MediaFormatter and sets the row background from the checked flag.
 */
package jp.gr.java_conf.gibsonnishi.ui.view.adapter.media

import android.util.TypedValue
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import jp.gr.java_conf.gibsonnishi.base.extensions.setSafeClickListener
import jp.gr.java_conf.gibsonnishi.databinding.RecordingItemBaseBinding
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    interface Listener {
        fun onItemClick(entity: MediaEntity?, checked: Boolean)
        fun onItemLongClick(entity: MediaEntity?, checked: Boolean): Boolean
        fun onItemCheck(entity: MediaEntity?, checked: Boolean)
    }

    var listener: Listener? = null
    private var selected = false

    /**
     * Binds [entity] to the item views and registers the click listeners
     */
    fun bind(entity: MediaEntity?, checked: Boolean) {
        // With a null entity, the text fields, icons and check box listener keep what the previous
        // bind set, but the row listeners and the selection look are still reset.
        entity?.run {
            binding?.name?.setText(name)
            binding?.storageIcon?.setImageResource(if (isPrimary) R.mipmap.icon_ram else R.mipmap.icon_sd)
            binding?.duration?.setText(
                    MediaFormatter.formatTime(duration)
            )
            binding?.size?.setText(
                    MediaFormatter.formatFileSize(size)
            )
            binding?.date?.setText(
                    MediaFormatter.formatDate(date)
            )
            binding?.checkBox?.setSafeClickListener {
                updateSelectionUi(checked)
                listener?.onItemCheck(entity, checked)
            }
            binding?.storageLegacyIcon?.let { it.visibility = if (isLegacy) View.VISIBLE else View.GONE }
        }

        binding?.run {
            root.setSafeClickListener {
                selected = true
                listener?.onItemClick(entity, checked)
            }
            // With no listener the long press returns false, so it is not consumed.
            root.setOnLongClickListener { listener?.onItemLongClick(entity, checked) ?: false }
        }

        updateSelectionUi(checked)
    }

    /**
     * Checked rows get the flat divider colour, and unchecked rows go back to the theme's
     * selectable background so touch feedback returns.
     */
    private fun updateSelectionUi(checked: Boolean) {
        if (checked) {
            binding?.root?.setBackgroundResource(R.color.divider)
        } else {
            binding?.root?.setBackgroundResource(selectableBackgroundRes)
        }
        binding?.checkBox?.isChecked = checked
    }

    private var binding: RecordingItemBaseBinding? = null
    private var selectableBackgroundRes = 0

    init {
        binding = DataBindingUtil.bind(itemView)
        val typedValue = TypedValue()
        // With resolveRefs set to true, resourceId is the drawable resource the attribute finally
        // points to.
        itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        selectableBackgroundRes = typedValue.resourceId
    }
}
