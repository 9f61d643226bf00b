/*
 * refresh only opens the app's store page through StoreLinks.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.content.Context

object ServiceStarter {
    fun refresh(context: Context) {
        StoreLinks.openStorePage(context)
    }
}
