/*
 * Plays a slide-in, wait, slide-out animation for a view anchored at the bottom, such as a banner.
 * show posts a ShowRunnable, which slides the view up from one height below its place and starts a
 * timer when the animation begins. When the timer fires, it posts a HideRunnable that slides the
 * view back down and sets it to GONE. Both runnables move the view either with translationY or, on
 * API 16 to 19, with raw top and bottom offsets that must be applied as deltas.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.google.android.material.animation.AnimationUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Object declaration for playing some view animations.
 */
internal object ViewAnimations {

    /**
     * Measures the height of the given [view] including its bottom margin, if applicable.
     */
    private fun measureHeight(view: View): Int {
        // Example: a view 100 px high with a bottom margin of 20 px gives 120, so it slides fully
        // past its margin.
        var height = view.height
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            height += layoutParams.bottomMargin
        }
        return height
    }

    /**
     * Shows the given [view] and hides it again after [delay] milliseconds.
     */
    fun show(view: View, delay: Long) {
        showDelayed(view, delay)
    }

    /**
     * Slides in the given [view], then hides it again [deltaMs] milliseconds after the animation starts.
     */
    private fun showDelayed(view: View, deltaMs: Long) {
        // Posting defers the work until the view is attached and laid out, so height is no longer
        // 0.
        view.post(ShowRunnable(view, deltaMs))
    }

    /**
     * Hides the given [view] with a slide out animation.
     */
    private fun hideAnimated(view: View) {
        view.post(HideRunnable(view))
    }

    /**
     * Whether the view is moved with position offsets instead of translationY (API 16 to 19).
     */
    private val isLegacyTranslation: Boolean = run {
        // Computed once when the object is first used, and shared by both runnables.
        val apiLevel = Build.VERSION.SDK_INT
        apiLevel >= Build.VERSION_CODES.JELLY_BEAN && apiLevel <= Build.VERSION_CODES.KITKAT
    }

    /**
     * Slides in the given [view], then hides it again [delay] milliseconds after the animation starts.
     */
    private class ShowRunnable(
        private val view: View, private val delay: Long
    ) : Runnable {

        override fun run() {
            // The view must be VISIBLE before measuring and moving it; it starts one full height
            // below its resting place.
            view.visibility = View.VISIBLE
            val height: Int = ViewAnimations.measureHeight(view)
            if (ViewAnimations.isLegacyTranslation) {
                ViewCompat.offsetTopAndBottom(view, height)
            } else {
                view.translationY = height.toFloat()
            }
            val animator = ValueAnimator()
            animator.setIntValues(height, 0)
            animator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
            animator.setDuration(250)
            animator.addListener(object : AnimatorListenerAdapter() {
                // The timer starts when the slide-in starts, so the view stays in place for delay
                // minus the 250 ms slide before hiding. Errors are ignored, and the hide runs on
                // the main thread.
                override fun onAnimationStart(animation: Animator) {
                    class HideAfterDelay: (Long) -> Unit {
                        override fun invoke(p1: Long) {
                            ViewAnimations.hideAnimated(
                                view = view
                            )
                        }
                    }
                    Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {}, onNext = HideAfterDelay())
                }

                override fun onAnimationEnd(animation: Animator) {}
            })
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                // offsetTopAndBottom moves the view relative to where it already is, so each frame
                // applies only the change since the last value. Example: 120 to 80 shifts by -40,
                // and the shifts add up to -120, which cancels the starting offset.
                private var lastValue: Int = height

                override fun onAnimationUpdate(animator: ValueAnimator) {
                    val intValue = animator.animatedValue as Int
                    if (ViewAnimations.isLegacyTranslation) {
                        ViewCompat.offsetTopAndBottom(view, intValue - lastValue)
                    } else {
                        view.translationY = intValue.toFloat()
                    }
                    lastValue = intValue
                }
            })
            animator.start()
        }

    }

    /**
     * Hides the given [view] with a slide out animation.
     */
    private class HideRunnable(private val view: View) : Runnable {

        override fun run() {
            val animator = ValueAnimator()
            // Animates from the resting place down to the measured height, using the same delta
            // tracking as the show path, starting from 0.
            animator.setIntValues(0, ViewAnimations.measureHeight(view))
            animator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR)
            animator.setDuration(250)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Hiding only ends once the slide-out finishes, so the view takes up no layout
                    // space afterwards.
                    view.visibility = View.GONE
                }
            })
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private var lastValue = 0
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    val intValue = animator.animatedValue as Int
                    if (ViewAnimations.isLegacyTranslation) {
                        ViewCompat.offsetTopAndBottom(view, intValue - lastValue)
                    } else {
                        view.translationY = intValue.toFloat()
                    }
                    lastValue = intValue
                }
            })
            animator.start()
        }
    }
}
