/*
 * Opens the user's mail app with a prefilled feedback message. The subject combines the app name,
 * the installed version and a store suffix. The body carries the device model and OS release. The
 * mail activity is started only when one resolves.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

object FeedbackMailer {

    private fun isIntentResolvable(context: Context, intent: Intent): Boolean =
        context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()

    /**
     * This returns "(Amazon)" only for the Amazon store and an empty string otherwise. The version
     * text then ends with a space, as in "v1.2 ".
     */
    private fun getVariantSuffix(): String =
        if (StoreLinks.store == StoreLinks.Store.AMAZON) "(Amazon)" else ""

    fun sendFeedbackEmail(context: Context) {
        // If the package lookup fails, the version falls back to an empty string, so the subject
        // shows just "v".
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        val appName = context.getString(R.string.app_name)
        val subject = context.getString(
            R.string.action_inquiry_mail_subject,
            appName,
            "v$versionName ${getVariantSuffix()}"
        )
        val body = context.getString(
            R.string.action_inquiry_mail_text,
            "${Build.MODEL} OS:${Build.VERSION.RELEASE}"
        )

        // ACTION_SENDTO with a "mailto:" URI limits the choice to email apps. The recipient comes
        // from a string resource through EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.action_inquiry_mail_address)))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        try {
            // Checking resolution first avoids starting an intent that no app handles. The catch
            // still absorbs any other failure from startActivity.
            if (isIntentResolvable(context, intent)) {
                context.startActivity(intent)
            } else {
                Logger.verbose("not found mail activity!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
