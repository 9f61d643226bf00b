/*
 * Frame layout that consumes every touch reaching it by turning the touch into a click, so while
 * it is shown, taps do not fall through to the views beneath it.
 */
package jp.gr.java_conf.gibsonnishi.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class BlockScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {
    private object PerformClickListener : OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.performClick()
            return true
        }
    }

    init {
        setOnTouchListener(PerformClickListener)
    }
}
