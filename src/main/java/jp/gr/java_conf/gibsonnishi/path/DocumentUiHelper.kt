/*
 * Checks and requests storage-access grants through the system DocumentsUI package, and keeps the
 * tree URIs that come back. Each request method first checks that DocumentsUI is enabled. If it is
 * not, the method opens that app's settings page and shows a toast. Otherwise it starts a volume
 * intent for result with request code 314, pinned to DocumentsUI when that package handles the
 * open-tree action. The caller must pass its activity result to onActivityResult, which persists
 * the returned tree URI with read and write flags. Later checks such as canWriteVolume find that
 * grant again among the persisted URI permissions and confirm the write flag.
 */
package jp.gr.java_conf.gibsonnishi.path

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.annotation.RequiresApi

import java.io.File
import java.util.Locale

import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.storage.models.ext.Log
import jp.gr.java_conf.gibsonnishi.storage.storagevolume.ui.activity.RemovablePermissionActivity

/**
 * システムストレージアプリに対するヘルパメソッドを提供します
 */
object DocumentUiHelper {
    /**
     * Returns the DocumentsUI package name only when it is among the default-category handlers of
     * the open-document-tree action, so that intents can be pinned to it. Below Lollipop, when the
     * package is not listed, or when the query throws, it returns null, and setPackage(null) then
     * leaves the intent unpinned.
     */
    private fun findDocumentUiPackage(context: Context): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null
        }

        return try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            val resolveList = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            // Handlers with negative priority are dropped before the check, so a DocumentsUI entry
            // registered below zero does not count.
            resolveList.removeAll { it.priority < 0 }

            if (resolveList.any {
                    it.activityInfo.packageName == "com.android.documentsui"
                }) {
                "com.android.documentsui"
            } else {
                null
            }
        } catch (e: Exception) {
            Log.logException(e)

            null
        }
    }

    /**
     * Opens the DocumentsUI application details screen so the user can enable it again; a failure
     * to start that screen is only logged.
     */
    private fun openDocumentUiSettings(context: Context) {
        try {
            val i = Intent()
            i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            i.data =
                Uri.fromParts("package", "com.android.documentsui", null)
            context.startActivity(i)
        } catch (e: Exception) {
            Log.logException(e)
        }
    }

    /**
     * システムストレージアプリのパーミッションを解決可能かチェックします
     *
     * システムストレージアプリの有効化チェックに使います
     */
    private fun isDocumentUiEnabled(context: Context): Boolean {
        return try {
            // The flags value 0 asks for no extra metadata, since only the enabled flag is read.
            val info =
                context.packageManager.getApplicationInfo("com.android.documentsui", 0)
            // When the package is not found, or the lookup throws, DocumentsUI is assumed enabled
            // and the request still goes ahead.
            info.enabled
        } catch (e: Exception) {
            Log.logException(e)
            true
        }
    }

    /**
     * リムーバブルボリュームのパーミッション処理画面への遷移Intentを作成します
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun createPermissionIntent(
        activity: Activity,
        storageVolume: StorageVolumeInfo,
        directoryPath: String?
    ): Intent {
        return RemovablePermissionActivity.createIntent(activity, storageVolume, directoryPath)
    }

    /**
     * 指定のボリューム相対パスの設定済みアクセス許可リストを検索します
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun findPersistedTreeUri(context: Context, uuid: String, directoryPath: String?): Uri? {
        // An empty uuid would match every volume part through contains, so it is rejected before
        // the loop.
        if (uuid.isEmpty()) {
            return null
        }

        // Holds the first matching grant; the loop breaks on it, so the order of
        // persistedUriPermissions decides between several matches.
        var uri: Uri? = null
        val r = context.contentResolver

        for (uriPermission in r.persistedUriPermissions) {
            val pathUri = uriPermission.uri
            val path = pathUri.path ?: continue
            // A tree URI path such as "/tree/1234-5678:Music" splits into "/tree/1234-5678" and
            // "Music". This is why the volume part is matched with contains rather than equality.
            // A grant whose path has no colon is no volume tree and is skipped.
            val paths = path.split(":")

            // Only the first two colon-separated parts are used; any text after a second colon is
            // ignored.
            val volumeUuid = paths[0]
            val docPath = paths.getOrNull(1) ?: continue

            // 相対パスが引数で指定されている場合はUUID比較と同時に指定された相対パス比較を行い条件を満たすケースを優先します
            // 指定されている場合は第一引数のuuidと一致することが前提の処理となります
            if (directoryPath.isNullOrEmpty()) {
                // Without a directoryPath, only a grant on the volume root (empty docPath) that
                // has both read and write counts. For example, "/tree/1234-5678:" matches uuid
                // "1234-5678", while "/tree/1234-5678:Music" is skipped.
                if (volumeUuid.contains(uuid) && docPath.isEmpty()) {
                    if (uriPermission.isReadPermission && uriPermission.isWritePermission) {
                        uri = uriPermission.uri
                        break
                    } else {
                        continue
                    }
                } else {
                    continue
                }
            } else {
                if (volumeUuid.contains(uuid)) {
                    // Both sides are lower-cased with the default locale, and the test is whether
                    // the requested path contains the granted folder. So "Music/Voice" matches a
                    // grant on "Music", and it also matches a root grant, because an empty docPath
                    // is contained in any string.
                    val lowerCaseDirPath = directoryPath.lowercase(Locale.getDefault())
                    val lowerCasePath = docPath.lowercase(Locale.getDefault())

                    if (lowerCaseDirPath.contains(lowerCasePath) && uriPermission.isReadPermission && uriPermission.isWritePermission) {
                        uri = uriPermission.uri
                        break
                    }

                    continue
                } else {
                    continue
                }
            }

        }

        Log.debug("return uri : $uri")

        return uri
    }

    /**
     * プライマリストレージ配下の編集権限があるかチェックします
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun hasPrimaryWritePermission(context: Context, directoryPath: String?): Boolean {
        // Primary storage is looked up under the volume id "primary", which is matched against the
        // tree path with contains, just like a removable uuid.
        val uri = findPersistedTreeUri(
            context,
            "primary",
            directoryPath
        )

        // A persisted grant alone is not enough: the write flag must also still be held by the
        // caller or by this app.
        return uri != null && context.checkCallingOrSelfUriPermission(
            uri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 指定のボリューム相対パスに対し書き込み権限を持っているかチェックします
     */
    fun canWriteVolume(context: Context, storageVolume: StorageVolumeInfo, directoryPath: String?): Boolean {
        // At KitKat and below, writability is a plain file check on the volume path. From Lollipop
        // on, only a removable volume with a uuid can pass, through a persisted tree grant, and
        // every other volume gives false.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            File(storageVolume.path).canWrite()
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            File(storageVolume.path).canWrite()
        } else if (storageVolume.isRemovable) {
            val uuid = storageVolume.uuid

            if (uuid != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val uri = findPersistedTreeUri(
                    context,
                    uuid,
                    directoryPath
                )

                uri != null && context.checkCallingOrSelfUriPermission(
                    uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * プライマリボリュームのストレージアクセスをリクエストします
     *
     * SDK29のみのメソッドとなります
     *
     * @return リクエスト実行が成功した場合trueを返します
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun requestPrimaryAccess(activity: Activity): Boolean {
        try {
            // The primary volume is read before the DocumentsUI check, so a failure there is
            // swallowed by the empty catch and the method returns false.
            val volume = StorageVolumes.getPrimaryVolume(activity)
            Log.debug(volume.toString())
            Log.debug("resolveDocumentUIEnabled=${isDocumentUiEnabled(activity)}")

            // When DocumentsUI is disabled, no request is made: its settings screen opens, a toast
            // asks the user to enable it, and false tells the caller that nothing was requested.
            if (!isDocumentUiEnabled(activity)) {
                openDocumentUiSettings(activity)
                Toast.makeText(activity, R.string.text_enable_document_ui, Toast.LENGTH_SHORT)
                    .show()
                return false
            }

            // Returns true once the intent is launched; the user's choice arrives later through
            // onActivityResult.
            return if (volume.isPrimary) {
                val intent = volume.createExternalStorageIntent()
                intent.setPackage(findDocumentUiPackage(activity))
                // Request code 314 is the value that onActivityResult checks, so the returned tree
                // URI is persisted only while both stay equal.
                activity.startActivityForResult(intent, 314)
                true
            } else {
                false
            }
        } catch (e: Exception) {

        }

        return false
    }

    /**
     * ストレージアクセスをリクエストします
     *
     * @see requestVolumeAccessByMode
     */
    fun requestVolumeAccess(
        activity: Activity,
        storageVolume: StorageVolumeInfo,
        directoryPath: String?
    ): Boolean {
        return requestVolumeAccessByMode(
            activity, storageVolume,
            directoryPath,
            false
        )
    }

    /**
     * ストレージアクセスをリクエストします
     *
     * SDK21以上からの呼び出しを対象としています
     *
     * @return リクエスト実行が成功した場合trueを返します
     */
    fun requestVolumeAccessByMode(
        activity: Activity,
        storageVolume: StorageVolumeInfo,
        directoryPath: String?,
        useOpenTree: Boolean
    ): Boolean {
        try {
            Log.debug(storageVolume.toString())
            Log.debug("resolveDocumentUIEnabled=${isDocumentUiEnabled(activity)}")

            if (!isDocumentUiEnabled(activity)) {
                openDocumentUiSettings(activity)
                Toast.makeText(activity, R.string.text_enable_document_ui, Toast.LENGTH_SHORT)
                    .show()
                return false
            }

            // Primary volumes are not handled here and give false; requestPrimaryAccess covers
            // them from Q on.
            return if (storageVolume.isPrimary) {
                false
            } else {
                // The intent depends on the SDK level. From Q it is the volume's external storage
                // intent. On N to P it is the open-tree intent when useOpenTree is set, and the
                // volume's permission intent otherwise. On Lollipop and M it is the open-tree
                // intent. Below Lollipop nothing starts and the method returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val intent = storageVolume.createExternalStorageIntent()
                    intent.setPackage(findDocumentUiPackage(activity))
                    activity.startActivityForResult(intent, 314)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (useOpenTree) {
                        val intent = storageVolume.createOpenTreeIntent()
                        intent.setPackage(findDocumentUiPackage(activity))
                        activity.startActivityForResult(intent, 314)
                    } else {
                        val intent = storageVolume.createPermissionIntent(activity, directoryPath)
                        intent?.setPackage(findDocumentUiPackage(activity))
                        activity.startActivityForResult(intent, 314)
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = storageVolume.createOpenTreeIntent()
                    intent.setPackage(findDocumentUiPackage(activity))
                    activity.startActivityForResult(intent, 314)
                } else {
                    return false
                }

                // True means only that the request was launched, not that access was granted.
                true
            }
        } catch (e: Exception) {
            // ignore
        }

        return false
    }

    /**
     * 戻り値をハンドドリングし、ストレージ権限取得の場合は永続化処理を行います
     *
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // 314 はストレージアクセス要求時のリクエストコード
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 314 &&
            data != null
        ) {
            // The tree URI the user chose comes back as the result data.
            val treeUri = data.data

            if (treeUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.debug("permissions:$treeUri")
                // Persisting the grant lets findPersistedTreeUri find it in later sessions;
                // returning true tells the caller the result was handled here.
                takePersistableUri(context, treeUri)
                return true
            }
        }

        return false
    }

    /**
     * 権限情報を永続化します
     *
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun takePersistableUri(context: Context, treeUri: Uri) {
        // Both read and write are taken, which matches the grants findPersistedTreeUri accepts.
        // The call throws if no persistable grant with these flags was given for the URI.
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION

        context.contentResolver.takePersistableUriPermission(treeUri, flags)
    }
}
