package jp.gr.java_conf.gibsonnishi.config

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import androidx.core.graphics.drawable.DrawableCompat

object ViewUtils {
    /**
     * dp を px に変換する
     * @param context 画面密度の取得に使うContext
     * @param dp 変換するdp値
     * @return px値
     */
    fun dpToPx(context: Context, dp: Float): Float {
        val res = context.resources
        // Example: at density 2.0, 8 dp becomes 16 px.
        return dp * res.displayMetrics.density
    }

    /**
     * [android.graphics.drawable.RippleDrawable] には[android.graphics.drawable.RippleDrawable.setColor]で色を設定し、
     * その他のDrawableにはtintColorを設定する
     * @param drawable 色を設定するDrawable
     * @param color 設定する色
     * @return 引数のDrawable
     */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // RippleDrawable gets its ripple color replaced; every other drawable, and any drawable
        // before Lollipop, is tinted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable is RippleDrawable) {
            if (RippleDrawable::class.java.isInstance(drawable)) {
                drawable.setColor(ColorStateList.valueOf(color))
            }
        } else {
            DrawableCompat.setTint(drawable, color)
        }
        // The same instance is modified and returned.
        return drawable
    }
}
