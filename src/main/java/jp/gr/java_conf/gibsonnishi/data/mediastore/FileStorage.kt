/*
 * Handles the app's recordings through plain file access or through MediaStore, choosing the route
 * from the Android version and whether legacy external storage is still in effect. Save-directory
 * work goes to the save directory manager held by the injected MediaStoreAudioSource, MediaStore
 * queries go to that source directly, and deletions go through the content resolver. Several
 * methods repeat one pattern: before Q, or with legacy storage, they ask the save directory
 * manager; otherwise they ask MediaStore per volume. Methods returning Single do their work only
 * when subscribed.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

/**
 * コンテンツプロバイダを介して、ファイルの処理を行う。レガシーストレージへのアクセスも扱う。
 */
@Singleton
class FileStorage @Inject constructor(
    private val context: Context,
    private val mediaStoreProvider: MediaStoreAudioSource) {

    /**
     * Save directory path for the given volume, as the save directory manager builds it.
     */
    fun getVolumeDirectory(storageVolume: StorageVolumeInfo): String {
        return mediaStoreProvider.saveDirectoryManager.getDirectoryForVolume(storageVolume)
    }

    /**
     * This is a getter, so the internal file list is fetched again on each read; relativePath,
     * appDirectoryPath and directoryName below are instead computed once when the instance is
     * built.
     */
    val internalFiles: List<File>
    get() = mediaStoreProvider.saveDirectoryManager.listInternalFiles()

    val removableFiles: List<File>
    get() = mediaStoreProvider.saveDirectoryManager.listRemovableFiles()

    val relativePath: String = mediaStoreProvider.saveDirectoryManager.getRelativePath()

    /**
     * Prefixes a slash to the app directory name, e.g. a name "Rec" gives "/Rec".
     */
    val appDirectoryPath: String = "/" + mediaStoreProvider.saveDirectoryManager.getAppDirectoryName()

    /**
     * Removes the save directory on the primary volume through the save directory manager and only
     * logs whether it succeeded; nothing is returned.
     */
    fun deletePrimaryLegacyDirectory()
    {
        Logger.verbose("deletePrimaryLegacySaveDirectory")
        val deleted: Boolean = mediaStoreProvider.saveDirectoryManager.deleteInternalDirectory()
        Logger.verbose("delete primary:$deleted")
    }

    /**
     * 2次ボリュームの旧保存フォルダを削除する。
     */
    fun deleteRemovableLegacyDirectory() {
        Logger.verbose("deleteRemovableLegacySaveDirectory")
        // On Q or later with legacy storage still granted, plain file access works, so the
        // save directory manager deletes directly. Otherwise access has to go through the secondary
        // volume's document tree, and only when access to that volume has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy()) {
            val deleted: Boolean = mediaStoreProvider.saveDirectoryManager.deleteRemovableDirectory()
            Logger.verbose("delete secondary:$deleted")
        } else {
            // Without a secondary volume, or without granted access to it, nothing is deleted.
            val secondaryVolume = StorageVolumes.getSecondaryVolume(context)
            if (secondaryVolume != null && StorageAccess.hasVolumeAccess(context,
                    secondaryVolume)
            ) {
                val file = VolumeFileAccess.createDirectory(context,
                    secondaryVolume,
                    directoryName)
                if (file != null) {
                    // Opens the app directory on the secondary volume as a document tree so its
                    // children can be listed.
                    val documentFile = DocumentFile.fromTreeUri(context, file.uri)
                    if (documentFile != null) {
                        val list: Array<DocumentFile> = documentFile.listFiles()
                        // フォルダが空のときだけ削除する
                        if (list.size == 0) {
                            val deleted = VolumeFileAccess.deleteDirectory(context,
                                secondaryVolume,
                                directoryName)
                            Logger.verbose("delete secondary:$deleted")
                        }
                    }
                }
            }
        }
    }

    fun isLegacyStorage(): Single<Boolean> {
        return Single.create(object : SingleOnSubscribe<Boolean> {
            @Throws(IllegalAccessException::class)
            override fun subscribe(emitter: SingleEmitter<Boolean>) {
                // Before Q or under legacy storage the save directory manager answers; otherwise
                // the MediaStore source answers.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
                    emitter.onSuccess(mediaStoreProvider.saveDirectoryManager.hasMediaFiles())
                } else {
                    emitter.onSuccess(mediaStoreProvider.hasFiles())
                }
            }
        })
    }

    val directoryName: String = mediaStoreProvider.saveDirectoryManager.getAppDirectoryName()

    fun isPrimaryEmpty(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            mediaStoreProvider.saveDirectoryManager.isInternalDirectoryEmpty()
        } else {
            // With scoped storage, empty means MediaStore returns no media for the primary volume.
            mediaStoreProvider.loadVolumeMedia(StorageVolumes.getPrimaryVolume(context)).isEmpty()
        }
    }

    @get:Throws(IllegalAccessException::class)
    val isLegacyEmpty: Boolean
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            mediaStoreProvider.saveDirectoryManager.isRemovableDirectoryEmpty()
        } else {
            val volume = StorageVolumes.getSecondaryVolume(context)
            // When no secondary volume is present this yields false, so a missing volume is
            // reported as not empty.
            volume != null && mediaStoreProvider.loadVolumeMedia(volume).isEmpty()
        }

    /**
     * MediaStore から音声ファイルを削除する。
     *
     * @param entity 削除する音声ファイル
     * @return 成功時に entity の名前を返す Single
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    fun deleteAudio(entity: MediaEntity): Single<String> {
        // The row is addressed by appending the entity's id to the external audio collection URI,
        // e.g. id 42 becomes .../audio/media/42; any exception is logged and passed to onError.
        return Single.create(object : SingleOnSubscribe<String> {
            override fun subscribe(emitter: SingleEmitter<String>) {
                try {
                    val uri =
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            entity.id)
                    val ret = context.contentResolver.delete(uri, null, null)
                    Logger.verbose("ret:$ret")
                    // A non-negative row count, zero included, is reported as success with the
                    // entity's name.
                    if (ret >= 0) {
                        emitter.onSuccess(entity.name)
                    } else {
                        Logger.logException(Throwable("delete error"))
                        emitter.onError(Throwable("delete error"))
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                    emitter.onError(e)
                }
            }
        })
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    fun findPendingUri(displayName: String, relativePath: String, mimeType: String, volumeName: String): Uri? {
        return mediaStoreProvider.findPendingUri(displayName, relativePath, mimeType, volumeName)
    }

    /**
     * メディアフォルダにファイルを問い合わせる。
     * Android 10 以上
     * @return Media フォルダに存在するファイルのリストの Single
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    fun queryAudio(): Single<List<MediaEntity>> {
        return Single.create(object : SingleOnSubscribe<List<MediaEntity>> {
            override fun subscribe(emitter: SingleEmitter<List<MediaEntity>>) {
                // Loading runs on the subscribing thread at subscription time; an exception thrown
                // by the load reaches the subscriber through onError, because Single.create routes
                // it there.
                emitter.onSuccess(mediaStoreProvider.loadDirectoryMedia())
            }
        })
    }
}
