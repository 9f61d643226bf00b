/*
 * Obtains write access to a folder on the primary storage volume and reports the outcome through
 * setResult, with a "result.key" extra of ok, cancel or not_match. onCreate finishes at once when
 * the volume is unmounted, or returns a stored tree URI when permission already exists. Otherwise
 * setupView shows a prompt whose OK button starts the access request. onActivityResult accepts the
 * picked tree only if it is on the primary volume and covers the requested relative path, then
 * handleResult grants read access and lets DocumentUiHelper choose ok or cancel.
 */
package jp.gr.java_conf.gibsonnishi.storage.storagevolume.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import java.util.Locale
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.dialog.binding.DialogBindingBase
import jp.gr.java_conf.gibsonnishi.path.DocumentUiHelper
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log

@RequiresApi(Build.VERSION_CODES.Q)
internal class PrimaryPermissionActivity : AppCompatActivity() {
    /**
     * Lazy, so setContentView runs only when the binding is first touched; the early-finish paths
     * in onCreate never inflate the layout.
     */
    private val bindingLazy = lazy { DataBindingUtil.setContentView<DialogBindingBase>(this, R.layout.activity_sd_card_permission) }
    private fun getBinding() = bindingLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val volume: StorageVolumeInfo = StorageVolumes.getPrimaryVolume(this)
        // May be null, in which case only the volume root is accepted later in onActivityResult.
        val relativePath = intent.getStringExtra("relative_path.key")
        if (!StorageSpaceUtils.isVolumeMounted(this, volume)) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            finish()
            return
        }
        if (DocumentUiHelper.hasPrimaryWritePermission(this, relativePath)) {
            Log.debug("isPrimaryAccessPermissionGranted=true")
            val uri = DocumentUiHelper.findPersistedTreeUri(this, "primary", relativePath)
            if (uri != null) {
                val intent = Intent()
                intent.data = uri
                intent.putExtra("result.key", "ok")
                setResult(Activity.RESULT_OK, intent)
            } else {
                val intent = Intent()
                intent.putExtra("result.key", "cancel")
                setResult(Activity.RESULT_CANCELED, intent)
            }
            finish()
            return
        }
        setupView(relativePath)
    }

    private fun setupView(relativePath: String?) {
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        getBinding().root.visibility = View.VISIBLE
        if (Locale.getDefault() == Locale.JAPAN) {
            getBinding().hintImage.setImageResource(R.drawable.sdcard_permission_image_ja)
        } else {
            getBinding().hintImage.setImageResource(R.drawable.sdcard_permission_image_en)
        }
        getBinding().message.text = getString(R.string.text_hint_q_msg)
        getBinding().btnOk.text = getString(R.string.btn_text_allow)
        getBinding().btnOk.setOnClickListener {
            // If the request cannot be started, the activity closes instead of staying on the
            // prompt.
            if (!DocumentUiHelper.requestPrimaryAccess(this@PrimaryPermissionActivity)) finish()
        }
        getBinding().btnCancel.setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Logged at error level, so it appears alongside errors whenever logging is enabled.
        Log.error("requestCode=" + requestCode + ", resultCode=" + resultCode + ", resultData [action=" + resultData?.action
                + ", data=" + resultData?.data + ']')
        if (resultData != null) {
            val uri = resultData.data
            // A missing data URI or path skips every match below and falls through to not_match.
            if (uri?.let { it.path } != null) {
                uri.let {
                    // The path "X:Docs/Sub" splits into root "X" and relative "Docs/Sub"; a path
                    // without a colon matches nothing.
                    val split: List<String> = it.path!!.split(":")
                    val root = split[0]
                    val relative = split.getOrNull(1) ?: return@let
                    val path: String? = intent.getStringExtra("relative_path.key")
                    if (path != null && path.isNotEmpty()) {
                        // For a tree path like "/tree/primary:Music", a requested "music/rec"
                        // matches because the comparison is case-insensitive and prefix-based,
                        // while a picked "Music/Rec/Old" does not.
                        if (root.endsWith("primary") && path.toLowerCase(Locale.getDefault()).startsWith(
                                relative.toLowerCase(Locale.getDefault()))) {
                            handleResult(requestCode, resultCode, resultData, uri)
                            return
                        }
                    } else if (root.endsWith("primary") && relative.isEmpty()) {
                        handleResult(requestCode, resultCode, resultData, uri)
                        return
                    }
                }
            }
        }
        // When resultData is null, the caller receives RESULT_CANCELED with no extras.
        resultData?.putExtra("result.key", "not_match")
        setResult(Activity.RESULT_CANCELED, resultData)
        finish()
    }

    private fun handleResult(requestCode: Int, resultCode: Int, intent: Intent?, uri: Uri) {
        // Grants this app read access to the picked tree before DocumentUiHelper processes the
        // result.
        grantUriPermission(this.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The boolean from DocumentUiHelper alone decides between ok/RESULT_OK and
        // cancel/RESULT_CANCELED.
        if (DocumentUiHelper
                .onActivityResult(this, requestCode, resultCode, intent)) {
            intent?.putExtra("result.key", "ok")
            setResult(Activity.RESULT_OK, intent)
        } else {
            intent?.putExtra("result.key", "cancel")
            setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }
}
