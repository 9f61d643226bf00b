/*
 * Decides how to ask for runtime permissions and wraps the platform calls for checking, requesting
 * and opening settings. requestPermissions combines three facts (whether any permission is
 * missing, whether every permission should show a rationale, and a per-permission first-request
 * flag kept in the first_request_permissions SharedPreferences file) to choose one
 * PermissionListener callback. The flag starts true for unseen permissions and is set to false the
 * first time the retry branch runs, so that branch is taken once per permission set. Below API 23
 * every permission counts as granted and no request is made.
 */
package jp.gr.java_conf.gibsonnishi.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
    interface PermissionListener {
        fun onRequestPermission()
        fun onAllGranted()
        fun onOpenSettings()
        fun onRetryRequest()
    }

    /**
     * Each permission is written in its own edit and apply, so the flags are stored asynchronously
     * and one key at a time.
     */
    private fun setFirstRequestFlags(context: Context, permissions: Array<String>, value: Boolean) {
        val sharedPreferences = context.getSharedPreferences("first_request_permissions", Context.MODE_PRIVATE)
        for (permission in permissions) {
            sharedPreferences.edit().putBoolean(permission, value).apply()
        }
    }

    /**
     * True if any permission still has its flag set, including permissions never stored; false for
     * an empty array.
     */
    private fun isFirstRequest(context: Context, permissions: Array<String>): Boolean {
        val sharedPreferences = context.getSharedPreferences("first_request_permissions", Context.MODE_PRIVATE)
        for (permission in permissions) {
            if (sharedPreferences.getBoolean(permission, true)) { // a permission with no stored flag counts as a first request
                return true
            }
        }
        return false
    }

    /**
     * Runtime permissions and shouldShowRequestPermissionRationale need API 23, which every check
     * below guards with this.
     */
    private val isRuntimePermissionSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Returns false below API 23 or for an empty array, which makes requestPermissions report
     * onAllGranted.
     */
    private fun hasNotGrantedPermission(context: Context, permissions: Array<String>): Boolean {
        if (isRuntimePermissionSupported) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True only when every permission should show a rationale; also true below API 23 or for an
     * empty array.
     */
    private fun allShouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
        if (isRuntimePermissionSupported) {
            for (permission in permissions) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    return false
                }
            }
        }
        return true
    }

    // Picks the listener callback from the grant state, the rationale state and whether this is the first request
    fun requestPermissions(activity: Activity, permissions: Array<String>, listener: PermissionListener) {
        if (hasNotGrantedPermission(activity, permissions)) {
            // Example with two permissions, one missing and neither needing a rationale: the first
            // call clears both flags and calls onRetryRequest, and every later call reaches
            // onOpenSettings. If both needed a rationale, onRequestPermission would be chosen each
            // time.
            when {
                allShouldShowRationale(activity, permissions) -> {
                    listener.onRequestPermission()
                }
                isFirstRequest(activity, permissions) -> {
                    // The flags are cleared before the listener runs, so a repeat call made from
                    // onRetryRequest already takes the settings branch.
                    setFirstRequestFlags(activity, permissions, false)
                    listener.onRetryRequest()
                }
                else -> {
                    listener.onOpenSettings()
                }
            }
        } else {
            listener.onAllGranted()
        }
    }

    fun createDialogWithMessage(message: Int, permissions: Array<String>, requestCode: Int): PermissionDialogFragment {
        return PermissionDialogFragment.newInstanceWithMessage(message, requestCode, permissions)
    }

    fun createDialog(permissions: Array<String>, requestCode: Int): PermissionDialogFragment {
        return PermissionDialogFragment.newInstance(requestCode, permissions)
    }

    /**
     * Unlike the other checks this has no API level guard and keeps the input order of the denied
     * permissions.
     */
    fun filterDeniedPermissions(context: Context, permissions: Array<String>): Array<String> {
        val deniedPermissions: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission)
            }
        }
        return deniedPermissions.toTypedArray()
    }

    /**
     * Returns false below API 23 or for an empty array.
     */
    fun hasDeniedPermission(context: Context, permissions: Array<String>): Boolean {
        if (isRuntimePermissionSupported) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True below API 23 or for an empty array; false as soon as one permission is denied.
     */
    fun areAllGranted(context: Context, permissions: Array<String>): Boolean {
        if (isRuntimePermissionSupported) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return false
                }
            }
        }
        return true
    }

    fun openAppSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        // Any exception from starting the settings screen is printed and not rethrown, so the
        // caller gets no signal that it failed.
        try {
            activity.startActivityForResult(intent, 4677)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestPermissionsDirect(activity: Activity, permissions: Array<String>, requestCode: Int) {
        // Skipped below API 23 and for an empty array; otherwise the result reaches the activity's
        // permission result callback under requestCode.
        if (isRuntimePermissionSupported && permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }
}
