package jp.gr.java_conf.gibsonnishi.helper

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.Window
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * Object declaration to change the status and navigation bar colors.
 */
internal object SystemBarColors {

    /**
     * Sets the navigation bar color of the given [activity] to the color specified by the given [colorId].
     */
    fun setNavigationBarColorFromAttr(@AttrRes colorId: Int, activity: Activity) {
        // Bar colors can only be set from Lollipop on. On older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val typedValue = TypedValue()
            val resolvedActivityWindow : Window? = activity.window
            val resolvedActivityTheme : Resources.Theme? = activity.theme
            if(resolvedActivityWindow != null && resolvedActivityTheme != null) {
                // The last argument resolves references, so resourceId is the color resource the
                // theme attribute points to.
                resolvedActivityTheme.resolveAttribute(colorId, typedValue, true)
                resolvedActivityWindow.navigationBarColor =
                    ContextCompat.getColor(activity, typedValue.resourceId)
            }
        }
    }

    /**
     * Sets the status bar color of the given [activity] to the color specified by the given [colorId].
     */
    fun setStatusBarColorFromAttr(@AttrRes colorId: Int, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val typedValue = TypedValue()
            val resolvedActivityWindow : Window? = activity.window
            val resolvedActivityTheme : Resources.Theme? = activity.theme

            // Both are typed nullable here. If either is null, the bar is left unchanged.
            if(resolvedActivityWindow != null && resolvedActivityTheme != null) {
                resolvedActivityTheme.resolveAttribute(colorId, typedValue, true)
                resolvedActivityWindow.statusBarColor =
                    ContextCompat.getColor(activity, typedValue.resourceId)
            }
        }
    }
}
