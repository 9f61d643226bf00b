/*
 * Builds a background drawable from a color layered under the bottom action-bar resource and
 * publishes it to subscribers through an RxJava stream. When a previous drawable exists, each
 * updateBackground call cross-fades from it to the new one over 400 ms. Below JELLY_BEAN_MR1,
 * drawables are not pushed directly. Instead, the shared callback re-emits a drawable each time it
 * invalidates, so every animation frame reaches subscribers.
 */
package jp.gr.java_conf.gibsonnishi.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Handler
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

@Singleton
class BackgroundManager @Inject constructor(
    private val context: Context
){
    private val handler = Handler()
    /**
     * BehaviorSubject replays the latest drawable, so a subscriber that arrives after an update
     * still receives the current background.
     */
    private val drawableSubject = BehaviorSubject.create<Drawable>()
    private val drawableObservable: Observable<Drawable> = drawableSubject

    private var currentDrawable : Drawable? = null

    fun updateBackground(color: Int) {
        val newDrawable = LayerDrawable(arrayOf(
            ColorDrawable(color),
            ContextCompat.getDrawable(context, R.drawable.actionbar_bottom)
        ))

        currentDrawable?.let {
            TransitionDrawable(arrayOf(
                it,
                newDrawable
            )).apply {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    callback = this@BackgroundManager.callback
                } else {
                    isCrossFadeEnabled = true
                    drawableSubject.onNext(this)
                }

                startTransition(400)
            }
        }?: run {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newDrawable.callback = callback
            } else {
                drawableSubject.onNext(newDrawable)
            }
        }

        // This stores the plain layered drawable, not the transition, so the next cross-fade
        // starts from the finished color.
        currentDrawable = newDrawable
    }

    private val callback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            drawableSubject.onNext(who)
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            // Runs on the handler created with this singleton, which is bound to the looper of the
            // thread that constructed it.
            handler.postAtTime(what, `when`)
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            handler.removeCallbacks(what)
        }
    }

    fun getDrawableObservable() : Observable<Drawable> {
        return drawableObservable
    }

}
