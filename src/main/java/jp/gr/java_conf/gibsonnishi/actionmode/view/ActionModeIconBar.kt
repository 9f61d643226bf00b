/*
 * Lays out a horizontal row of equal-width IconView buttons built from the IconBarData that the
 * amib_entries attribute points to. Items are first added during construction.
 * onDetachedFromWindow clears them, and onAttachedToWindow rebuilds them from the same data, so a
 * state changed through setItemEnabled returns to the item's configured enabled value after a
 * detach. Clicks reach the registered listener as the item's id.
 */
package jp.gr.java_conf.gibsonnishi.actionmode.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.config.ViewUtils
import jp.gr.java_conf.gibsonnishi.config.data.IconBarData
import jp.gr.java_conf.gibsonnishi.config.data.IconBarDataLoader
import jp.gr.java_conf.gibsonnishi.config.model.BottomActionModeItem

/**
 * Each IconView's tag holds its BottomActionModeItem, which is how clicks and enable changes map
 * back to item IDs.
 */
class ActionModeIconBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {
    /**
     * Null until setOnItemClickListener is called; clicks before that are dropped.
     */
    private var listener: OnItemClickListener? = null

    /**
     * Stays null when the loader yields nothing, and then no items are built and no background
     * color is applied.
     */
    private var iconBarData: IconBarData? = null

    init {
        initAttributes(context, attrs, 0, 0)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // A missing amib_entries attribute yields resource id 0, which is passed to the loader
        // unchanged.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionModeIconBar, defStyleAttr, defStyleRes)
        iconBarData = IconBarDataLoader.load(context,
            typedArray.getResourceId(R.styleable.ActionModeIconBar_amib_entries, 0))
        iconBarData?.items?.forEach { addIconItem(it) }
        typedArray.recycle()
    }

    private fun addIconItem(item: BottomActionModeItem) {
        val iconView = IconView(context).apply {
            // Width 0 with weight 1 gives each item an equal share of the bar; for example, four
            // items on a 360dp bar get 90dp each, all 56dp tall.
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ViewUtils.dpToPx(this.context, 56f).toInt()
            ).apply {
                weight = 1.0F
                width = 0
            }
            // setItemEnabled and onClick cast this tag back to BottomActionModeItem, so it must stay
            // set.
            tag = item
            visibility = item.visibility
            isEnabled = item.enabled
            setOnClickListener(this@ActionModeIconBar)
            setIcon(item.iconResource)
            setText(item.title)
            setColor(item.color)

            // A color of 0 in the bar data counts as unset and leaves IconView's default disable
            // and ripple colors.
            iconBarData?.disableColor?.let {
                if (it != 0) {
                    setDisableColor(it)
                }
            }

            iconBarData?.rippleColor?.let {
                if (it != 0) {
                    setRippleColor(it)
                }
            }
        }

        addView(iconView)
    }

    fun setItemEnabled(id: Int, isEnabled: Boolean) {
        // Only the first child whose item id matches is changed, and an unknown id changes
        // nothing; every child must be an IconView tagged with its item, or the casts throw.
        for (i in 0 until childCount) {
            val iconView = getChildAt(i) as IconView
            val itemData = iconView.tag as BottomActionModeItem
            if (itemData.id == id) {
                iconView.setEnable(isEnabled)
                break
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        iconBarData?.let {
            setBackgroundColor(it.backgroundColor)
            // onDetachedFromWindow removed the items, so a bar attached again builds them anew.
            if (childCount == 0) it.items.forEach { item -> addIconItem(item) }
        }
    }

    override fun onDetachedFromWindow() {
        removeAllViews()
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View) {
        if (v is IconView) {
            listener?.let {
                val itemData = v.tag as BottomActionModeItem
                it.onItemClick(v, itemData.id)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, id: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
