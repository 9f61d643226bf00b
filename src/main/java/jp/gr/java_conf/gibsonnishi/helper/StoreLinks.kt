package jp.gr.java_conf.gibsonnishi.helper

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Object declaration for opening app store.
 */
internal object StoreLinks {

    /**
     * This selects the branch openStorePage takes. AMAZON uses the amzn: scheme and falls back to
     * the browser.
     */
    val store: Store =
        Store.GOOGLE

    fun openUri(context: Context, uri: Uri): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            // NEW_TASK lets this start from a non-activity context such as the application
            // context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Opens the store page listing the developer's apps.
     */
    fun openStorePage(context: Context) {
        if (store == Store.GOOGLE) {
            val uri = Uri.parse("https://play.google.com/store/apps/developer?id=Examplesoft")
            openUri(context, uri)
        } else if (store == Store.AMAZON) {
            // Use amzn: URI scheme to bring up App Store
            var uri = Uri.parse("amzn://apps/android?p=jp.gr.java_conf.examplesoft&showAll=1")
            // If app store app doesn't exists on the device, just open it with browser.
            if (!openUri(context, uri)) {
                // Use URL scheme to bring up browser
                uri = Uri.parse("http://www.amazon.co.jp/gp/mas/dl/android?p=jp.gr.java_conf.examplesoft&showAll=1")
                openUri(context, uri)
            }
            openUri(context, uri)
        }
    }

    /**
     * Enum declaration for target store.
     */
    enum class Store {
        GOOGLE,
        AMAZON
    }
}
