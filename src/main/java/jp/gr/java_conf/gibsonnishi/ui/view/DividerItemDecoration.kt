/*
 * Spaces RecyclerView rows and draws the theme's list divider under each one. The drawable is read
 * once from android.R.attr.listDivider at construction. getItemOffsets reserves the drawable's
 * intrinsic height below every item, and onDraw paints it into that gap across the padded width.
 */
package jp.gr.java_conf.gibsonnishi.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {
    private val divider: Drawable?

    init {
        val styledAttributes = context.obtainStyledAttributes(ATTRS)
        // getDrawable returns null when the theme defines no listDivider, and the non-null
        // assertions below then throw.
        divider = styledAttributes.getDrawable(0)
        styledAttributes.recycle()
    }

    fun drawVertical(
        c: Canvas,
        parent: RecyclerView
    ) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount

        for (childIndex in 0 until childCount) {
            val child = parent.getChildAt(childIndex)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Example: a child with bottom 200 and bottomMargin 8 and a divider 2 px high gets a
            // divider spanning 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        outRect.set(0, 0, 0, divider!!.intrinsicHeight)
    }

    override fun onDraw(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        drawVertical(c, parent)
    }

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }
}
