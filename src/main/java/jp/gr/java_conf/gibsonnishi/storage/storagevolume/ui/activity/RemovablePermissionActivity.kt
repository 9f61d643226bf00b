/*
 * Obtains write access to a folder on a removable volume passed in the "storage.key" extra and
 * reports the result through setResult. createIntent builds the launching intent. onCreate
 * finishes early when the volume is unmounted or already writable. On API 24 to 28, onCreate
 * starts the volume request without showing the prompt; on other levels it shows the prompt.
 * onPause stores a timestamp that onActivityResult uses on API 24 to 28 to choose between showing
 * the prompt and cancelling. On API 29 and up, the returned tree must match the volume uuid and
 * requested path; below that, the result goes straight to handleResult.
 */
package jp.gr.java_conf.gibsonnishi.storage.storagevolume.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import java.util.Locale
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.dialog.binding.DialogBindingBase
import jp.gr.java_conf.gibsonnishi.path.DocumentUiHelper
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class RemovablePermissionActivity : AppCompatActivity() {
    private val bindingLazy = lazy { DataBindingUtil.setContentView<DialogBindingBase>(this, R.layout.activity_sd_card_permission) }
    /**
     * Written in onPause and read in onActivityResult to measure how long the activity was paused
     * before a result arrived.
     */
    private var pauseTimeMillis: Long = 0

    private fun getBinding() = bindingLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra throws and ends the activity; createIntent always supplies it.
        val extraVolume = intent.getParcelableExtra<Parcelable>("storage.key")
            ?: throw NullPointerException("StorageVolume is null")
        // Throws ClassCastException if the extra is some other Parcelable type.
        val storageVolume: StorageVolumeInfo = extraVolume as StorageVolumeInfo
        val relativePath = intent.getStringExtra("relative_path.key")
        if (!StorageSpaceUtils.isVolumeMounted(this, storageVolume)) {
            finish()
            return
        }
        if (DocumentUiHelper.canWriteVolume(this, storageVolume, relativePath)) {
            // A volume with no uuid is looked up with an empty string.
            val uri = DocumentUiHelper.findPersistedTreeUri(this, storageVolume.uuid ?: "", relativePath)
            if (uri != null) {
                val intent = Intent()
                intent.data = uri
                // Unlike the primary-volume flow, no "result.key" extra is added here.
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
            return
        }
        // ------ Below Api 29 ------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // getBinding inflates the layout here, which is then hidden while the request runs.
            getBinding().root.visibility = View.GONE
            if (!DocumentUiHelper.requestVolumeAccess(this, storageVolume, relativePath)) finish()
        }
        // ------ Api 29 and up, or below Api 24 ------
        else {
            setupView(storageVolume, relativePath)
        }
    }

    private fun setupView(storageVolume: StorageVolumeInfo, relativePath: String?) {
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        getBinding().root.visibility = View.VISIBLE
        // API 29 and up reuse the primary-volume hint and Allow button; older levels use the other
        // images and the "specified" button text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Locale.getDefault() == Locale.JAPAN) {
                getBinding().hintImage.setImageResource(R.drawable.sdcard_permission_image_ja)
            } else {
                getBinding().hintImage.setImageResource(R.drawable.sdcard_permission_image_en)
            }
            getBinding().message.text = getString(R.string.text_hint_q_msg)
            getBinding().btnOk.text = getString(R.string.btn_text_allow)
        } else {
            if (Locale.getDefault() == Locale.JAPAN) {
                getBinding().hintImage.setImageResource(R.drawable.sdcard_permission)
            } else {
                getBinding().hintImage.setImageResource(R.drawable.sdcard_permission_en)
            }
            getBinding().message.text = getString(R.string.text_hint_msg)
            getBinding().btnOk.text = getString(R.string.btn_text_specified)
        }
        getBinding().btnOk.setOnClickListener {
            // If the request cannot be started, the activity closes.
            if (!DocumentUiHelper.requestVolumeAccessByMode(this@RemovablePermissionActivity, storageVolume, relativePath, true)) finish()
        }
        getBinding().btnCancel.setOnClickListener { finish() }
    }

    override fun onPause() {
        super.onPause()
        pauseTimeMillis = System.currentTimeMillis()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        Log.error("requestCode=" + requestCode + ", resultCode=" + resultCode + ", resultData=Intent{" + resultData
                + "} [action=" + resultData?.action + ", data=" + resultData?.data + ']')
        var ret = 1
        // On API 24 to 28, this branch handles only a non-OK result that arrived without data.
        if (resultCode != Activity.RESULT_OK && resultData == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val pauseTime = System.currentTimeMillis() - pauseTimeMillis
            Log.debug("pause time=" + pauseTime)
            // For example, a pause of 40 ms gives -1 and shows the prompt, exactly 100 ms gives 0
            // and cancels, and 250 ms leaves 1 and cancels. If onPause never ran, pauseTime is
            // huge and the result is cancel.
            if (pauseTime <= 100) { ret = if (pauseTime == 100L) 0 else -1 }
            Log.debug("ret:$ret")
            if (ret == -1) {
                val extraVolume = intent.getParcelableExtra<Parcelable>("storage.key")
                    ?: throw NullPointerException("StorageVolume is null")
                // The volume is read again from the extras because onCreate's local value is not
                // kept.
                setupView(extraVolume as StorageVolumeInfo, intent.getStringExtra("relative_path.key"))
            } else {
                setResult(Activity.RESULT_CANCELED, resultData)
                finish()
            }
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.debug("VERSION_CODES.Q")
            if (resultData != null && resultData.data != null) {
                val uri = resultData.data
                Log.debug("ret:$uri")
                if (uri!!.path?.contains(":") == true) {
                    // Split the same way as in PrimaryPermissionActivity: "X:Docs" gives root "X"
                    // and relative "Docs"; a path without a colon matches nothing.
                    val strings: List<String> = uri.path!!.split(":")
                    val rootInUri = strings[0]
                    // Index 1 exists because the path was checked to contain a colon.
                    val relativeInUri = strings[1]
                    val relativePath: String? = intent.getStringExtra("relative_path.key")
                    val storage = intent.getParcelableExtra<Parcelable>("storage.key")
                    val volume: StorageVolumeInfo? = storage as StorageVolumeInfo?
                    val rootSelect = volume?.uuid ?: ""
                    Log.debug("root:$rootInUri")
                    if (relativePath != null && relativePath.isNotEmpty()) {
                        // For volume uuid "1234-ABCD" and path "/tree/1234-ABCD:Music", a
                        // requested "music/memo" matches; the comparison is a case-insensitive
                        // prefix check.
                        if (rootInUri.endsWith(rootSelect) &&
                            relativePath.toLowerCase(Locale.getDefault()).startsWith(relativeInUri.toLowerCase(Locale.getDefault()))) {
                            Log.debug("Match RELATIVE")
                            handleResult(requestCode, resultCode, resultData, uri)
                            return
                        }
                    } else if (rootInUri.endsWith(rootSelect) && relativeInUri.isEmpty()) {
                        Log.debug("Match ROOT")
                        handleResult(requestCode, resultCode, resultData, uri)
                        return
                    }
                }
            }
            // Any non-matching tree is marked not_match; with null resultData, the caller gets
            // RESULT_CANCELED with no data.
            if (resultData != null) {
                Log.debug("NOT_MATCH")
                resultData.putExtra("result.key", "not_match")
            }
            setResult(Activity.RESULT_CANCELED, resultData)
            finish()
        } else {
            Log.debug("VERSION_CODES.P LOW")
            // Below API 29 no path matching is done, and the URI may be null.
            handleResult(requestCode, resultCode, resultData, resultData?.data)
        }
    }

    private fun handleResult(requestCode: Int, resultCode: Int, intent: Intent?, uri: Uri?) {
        // A null URI skips the grant but still lets DocumentUiHelper decide the result.
        if (uri != null) grantUriPermission(this.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (DocumentUiHelper
                .onActivityResult(this, requestCode, resultCode, intent)) {
            // The "result.key" extra is added only on API 29 and up; older callers see only the
            // result code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) intent?.putExtra("result.key", "ok")
            setResult(Activity.RESULT_OK, intent)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) intent?.putExtra("result.key", "cancel")
            setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }

    companion object {
        /**
         * Builds the launching intent; the relative path extra is left out when null, and onCreate
         * reads null either way.
         */
        fun createIntent(activity: Activity, storageVolume: StorageVolumeInfo, relativePath: String?): Intent {
            val intent = Intent(activity, RemovablePermissionActivity::class.java)
            intent.putExtra("storage.key", storageVolume)
            if (relativePath != null) intent.putExtra("relative_path.key", relativePath)
            return intent
        }
    }
}
