/*
 * Wraps a Context so that callers can resolve string resources, plain or with format arguments,
 * without holding the Context themselves.
 */
package jp.gr.java_conf.gibsonnishi.core

import android.content.Context
import androidx.annotation.StringRes
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Singleton

@Singleton
class ResourceProvider(val context: Context) {

    init {
        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    }

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    /**
     * The varargs are spread into Context.getString as its format arguments.
     */
    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String =
        context.getString(resId, *formatArgs)
}
