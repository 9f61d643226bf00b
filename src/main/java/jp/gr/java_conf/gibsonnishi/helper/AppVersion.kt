package jp.gr.java_conf.gibsonnishi.helper

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import jp.gr.java_conf.gibsonnishi.log.Logger

/**
 * Object declaration to retrieve the app version easily.
 */
internal object AppVersion {

    /**
     * get app version name
     * @param context (Application Context)
     * @return app version as String
     */
    fun getVersionName(context: Context): String {
        val pm = context.packageManager
        var packageInfo: PackageInfo? = null
        // Any exception, including an unknown package, falls through to "n/a".
        try {
            packageInfo = pm.getPackageInfo(context.packageName, 0)
            return packageInfo!!.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "n/a"
    }

    /**
     * get app version code
     * @param context (Application Context)
     * @return app version as Long
     */
    fun getVersionCode(context: Context): Long {
        val pm = context.packageManager
        var longVersion: Long = 0
        try {
            val packageInfo: PackageInfo? = pm.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from P on. Before that, the int versionCode is widened
            // to Long.
            longVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo!!.longVersionCode
            } else {
                packageInfo!!.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.logException(e)
        }
        return longVersion
    }
}
