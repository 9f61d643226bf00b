/*
 * Builds IconBarData from a menu XML resource. load walks the parser's event stream. It turns each
 * item start tag into a BottomActionModeItem carrying the item's android:id, its resolved title
 * string and its icon, then pairs the list with the primary color.
 */
package jp.gr.java_conf.gibsonnishi.config.data

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import jp.gr.java_conf.gibsonnishi.config.model.BottomActionModeItem
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the id, title and icon of each item of a menu resource; resource ID 0 gives null.
 */
object IconBarDataLoader {
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    fun load(context: Context, menuRes: Int): IconBarData? {
        if (menuRes == 0) return null
        val items = ArrayList<BottomActionModeItem>()
        val parser = context.resources.getXml(menuRes)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                // The loop does not track depth, so an item nested inside a submenu is collected
                // as well. The last three fields are always 0, true and View.VISIBLE.
                items.add(BottomActionModeItem(
                    parser.getAttributeResourceValue(ANDROID_NS, "id", 0),
                    context.getString(parser.getAttributeResourceValue(ANDROID_NS, "title", 0)),
                    parser.getAttributeResourceValue(ANDROID_NS, "icon", 0),
                    0, true, View.VISIBLE))
            }
        }
        parser.close()
        // Only the background color comes from resources; the disable and ripple colors are passed
        // as 0.
        return IconBarData(items, ContextCompat.getColor(context, R.color.primary), 0, 0)
    }
}
