package jp.gr.java_conf.gibsonnishi.actionmode.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.config.ViewUtils

class IconView(context: Context) : FrameLayout(context) {
    private var rippleDrawable: Drawable? = null
    private var backgroundView: View? = null
    private var contentLayout: LinearLayout? = null
    private var iconView: AppCompatImageView? = null
    private var titleView: TextView? = null
    private var itemColor: Int = 0
    private var disableColor: Int = 0

    init {
        initView(context)
    }

    /**
     * 0 means no color was set, so R.color.enable is used. A real color of 0 (transparent)
     * therefore can't be chosen here.
     */
    private val resolvedItemColor: Int
        get() = if (itemColor == 0) ContextCompat.getColor(context, R.color.enable) else itemColor

    /**
     * Same rule as resolvedItemColor: 0 falls back to R.color.disable.
     */
    private val resolvedDisableColor: Int
        get() = if (disableColor == 0)
            ContextCompat.getColor(context, R.color.disable)
        else
            disableColor

    /**
     * Icon tint and title text share one color; for example, after setEnable(false) with no
     * disable color set, both use R.color.disable.
     */
    private fun updateColors() {
        if (isEnabled) {
            iconView?.setColorFilter(resolvedItemColor)
            titleView?.setTextColor(resolvedItemColor)
        } else {
            iconView?.setColorFilter(resolvedDisableColor)
            titleView?.setTextColor(resolvedDisableColor)
        }
    }

    private fun addIconView(context: Context) {
        iconView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                ViewUtils.dpToPx(context, 24f).toInt(),
                ViewUtils.dpToPx(context, 24f).toInt()
            )
            tag = "image"
            setColorFilter(resolvedItemColor)
            contentLayout?.addView(this)
        }
    }

    private fun addTitleView(context: Context) {
        titleView = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            tag = "title"
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(resolvedItemColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            contentLayout?.addView(this)
        }
    }

    private fun initView(context: Context) {
        // If the theme doesn't define this attribute, the drawable is null and setRippleColor
        // later does nothing.
        context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless)).apply {
            rippleDrawable = getDrawable(0)
            recycle()
        }

        // These are default params; ActionModeIconBar replaces them with its own weighted ones
        // after construction.
        LayoutParams(
            LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(context, 56f).toInt()
        ).apply {
            gravity = Gravity.CENTER
        }.let {
            layoutParams = it
        }

        minimumWidth =  ViewUtils.dpToPx(context, 56f).toInt()

        backgroundView = FrameLayout(context).apply {
            layoutParams = LayoutParams(
                ViewUtils.dpToPx(context, 80f).toInt(),
                ViewUtils.dpToPx(context, 56f).toInt()
            ).apply {
                gravity = Gravity.CENTER
            }
            // The background view takes no clicks or focus, so touches fall through to IconView,
            // which holds the click listener.
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            background = rippleDrawable
            this@IconView.addView(this)
        }

        val layout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 56f).toInt()
            )
            // 8dp top and 10dp bottom padding inside the 56dp height leave 38dp for the 24dp icon
            // and the title.
            setPadding(0, ViewUtils.dpToPx(context, 8f).toInt(), 0, ViewUtils.dpToPx(context, 10f).toInt())
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
        }
        // contentLayout must be assigned before the icon and title are created, because they
        // attach themselves through contentLayout?.addView and would be silently left out while it
        // is null.
        contentLayout = layout
        addIconView(context)
        addTitleView(context)
        addView(layout)
    }

    fun setColor(color: Int) {
        itemColor = color
        updateColors()
    }

    fun setDisableColor(disableColor: Int) {
        this.disableColor = disableColor
        updateColors()
    }

    /**
     * Use this instead of assigning isEnabled directly, which changes the state without recoloring
     * the icon and title.
     */
    fun setEnable(isEnable: Boolean) {
        isEnabled = isEnable
        updateColors()
    }

    fun setIcon(iconResource: Int) {
        iconView?.setImageResource(iconResource)
    }

    fun setRippleColor(rippleColor: Int) {
        // When no ripple drawable came from the theme, this returns without change; otherwise the
        // tinted drawable is assigned again as the background view's background.
        val rippleDrawable: Drawable = this.rippleDrawable ?: return
        val backgroundView: View = backgroundView ?: return
        ViewUtils.tintDrawable(rippleDrawable, rippleColor)
        backgroundView.background = rippleDrawable
    }

    fun setText(titleId: Int) {
        titleView?.setText(titleId)
    }

    fun setText(titleString: String) {
        titleView?.setText(titleString)
    }
}
