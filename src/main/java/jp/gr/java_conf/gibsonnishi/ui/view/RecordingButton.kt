/*
 * A record button that shows a recording or paused background and animates the change between
 * them. Two views of the same size are stacked: mainView holds the state drawable, and
 * animationView stays hidden until the first setPaused call. Pausing swaps the drawable at once
 * and plays the scale-down animation. Resuming plays the scale-up animation, and onAnimationEnd
 * then restores the recording drawable. onDetachedFromWindow cancels both animations, drops their
 * listeners and removes the children.
 */
package jp.gr.java_conf.gibsonnishi.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class RecordingButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = android.R.attr.borderlessButtonStyle) : FrameLayout(context, attrs, defStyle), Animation.AnimationListener {
    private val showAnimation : Animation = AnimationUtils.loadAnimation(context, R.anim.btn_scaledown_pressed_anim)
    private val hideAnimation : Animation = AnimationUtils.loadAnimation(context, R.anim.btn_scaleup_pressed_anim)
    private var paused : Boolean = false
    private var buttonSize : Int = 0
    private lateinit var mainView : View
    private lateinit var animationView : View

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RecordingButton, 0, 0)
        try {
            // The indices are positions within R.styleable.RecordingButton. The size falls back to
            // R.dimen.dp_button_rec_size when the attribute is absent.
            paused = a.getBoolean(1, false)
            buttonSize = a.getDimensionPixelSize(
                0,
                resources.getDimensionPixelSize(R.dimen.dp_button_rec_size))
        } finally {
            a.recycle()
        }

        mainView = View(context).apply {
            layoutParams = LayoutParams(buttonSize, buttonSize)
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(8, 8, 8, 8)
            if (paused) {
                setBackgroundResource(R.drawable.paused_selector)
            } else {
                setBackgroundResource(R.drawable.recording_selector)
            }
        }
        animationView = View(context).apply {
            layoutParams = LayoutParams(buttonSize, buttonSize)
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(8, 8, 8, 8)
            setBackgroundResource(R.drawable.recording_animation_dummy)
            visibility = View.GONE
        }

        showAnimation.setAnimationListener(this)
        hideAnimation.setAnimationListener(this)

        addView(mainView)
        addView(animationView)
    }

    fun setPaused(enablePaused: Boolean) {
        paused = enablePaused
        // animationView is only ever made visible here and is never hidden again.
        if (animationView.visibility == View.GONE) {
            animationView.visibility = View.VISIBLE
        }

        if (enablePaused) {
            // Pausing changes the background immediately, while resuming waits for onAnimationEnd
            // to change it.
            mainView.setBackgroundResource(R.drawable.paused_selector)
            animationView.startAnimation(showAnimation)
        } else {
            animationView.startAnimation(hideAnimation)
        }
    }

    override fun onAnimationStart(animation: Animation) {}

    /**
     * Both animations end here. The paused flag read at end time decides the outcome, so a pause
     * issued before the resume animation ends keeps the paused drawable.
     */
    override fun onAnimationEnd(animation: Animation) {
        try {
            if (!paused) {
                mainView.setBackgroundResource(R.drawable.recording_selector)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onDetachedFromWindow() {
        showAnimation.cancel()
        showAnimation.setAnimationListener(null)
        hideAnimation.cancel()
        hideAnimation.setAnimationListener(null)
        removeAllViews()
        super.onDetachedFromWindow()
    }
}
