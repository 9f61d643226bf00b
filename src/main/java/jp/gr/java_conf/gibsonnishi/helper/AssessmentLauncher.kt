/*
 * Builds a store URI from the app's package name, choosing the scheme by StoreLinks.store, and
 * hands it to StoreLinks.openUri. Any store value other than AMAZON gets the Play Store web
 * address.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.content.Context
import android.net.Uri

/**
 * Opens this app's page in the store selected by StoreLinks, where the user can leave a review.
 */
object AssessmentLauncher {
    fun launch(context: Context) {
        val uri = if (StoreLinks.store == StoreLinks.Store.AMAZON) {
            "amzn://apps/android?p=" + context.packageName
        } else {
            "https://play.google.com/store/apps/details?id=" + context.packageName
        }
        StoreLinks.openUri(context, Uri.parse(uri))
    }
}
