/*
 * Wraps MediaStore audio work in Rx types, taking a scoped path on Android Q and later and a
 * direct-file path on older versions. A sort option held in LiveData rebuilds a paged list, and
 * that list's data source pushes loading and emptiness flags into two replaying processors. The
 * scan methods gather WAV files from the save directories and wait until the media scanner has
 * reported each one. Delete and rename collect permission failures into aggregate exceptions that
 * are emitted after the work finishes. The recover methods then repeat the file operation for the
 * entries carried by those exceptions.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import jp.gr.java_conf.gibsonnishi.data.repository.exception.DeleteLegacyAccessException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.DeleteRecoverableSecurityException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.LegacyAccessException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableLegacySecurityExceptions
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableSecurityExceptions
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RenameLegacyAccessException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RenameRecoverableSecurityException
import jp.gr.java_conf.gibsonnishi.entity.FileSizeEntity
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.PathUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.usecases.media.LoadStateCallback
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaDataSourceFactory

/**
 * Only one instance is shared through injection. Each Rx-returning operation does its work inside
 * a create block, so nothing runs until a subscriber arrives, and it runs on whatever scheduler
 * the caller subscribes on.
 */
@Singleton
class MediaStoreRepository @Inject constructor(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val mediaStoreProvider: MediaStoreAudioSource
) {

    /**
     * BehaviorProcessor replays the latest flag, starting at false, to each new subscriber.
     * toSerialized serializes onNext calls that arrive from the data source callbacks. The flag is
     * fed by onEmptyChanged.
     */
    private val emptySubject: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()

    /**
     * The same processor, typed as Flowable so callers see only the read side.
     */
    val emptyFlowable: Flowable<Boolean> = emptySubject

    /**
     * Same replay and serialization as emptySubject, fed by onLoadingChanged.
     */
    private val loadingSubject: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()

    val loadingFlowable: Flowable<Boolean> = loadingSubject


    /**
     * Starts with no value, so the switchMap below does not run and pagedList holds nothing until
     * a value is set through getSortOption().
     */
    private val sortOption = MutableLiveData<Int>()

    /**
     * For each new sort option, sets the sort clause on the shared provider, builds a fresh
     * factory and builds a new LivePagedListBuilder. switchMap then drops the list built for the
     * previous option. Every factory's callback feeds the same two processors, so their flags
     * always describe the list that is current.
     */
    private val pagedList: LiveData<PagedList<MediaEntity>> = Transformations.switchMap(sortOption) { option ->

        mediaStoreProvider.sortOrder = option.toSortClause()
        val dataSourceFactory = MediaDataSourceFactory(mediaStoreProvider).apply {
            stateCallback = object : LoadStateCallback {
                override fun onLoadingChanged(loading: Boolean) {
                    loadingSubject.onNext(loading)
                }

                override fun onEmptyChanged(empty: Boolean) {
                    emptySubject.onNext(empty)
                }
            }
        }

        // No placeholders, so list size grows as pages arrive: 10 items a page (the first load must be whole pages).
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(10)
            .setPageSize(10)
            .build()

        // The builder creates its data source from the factory once the resulting LiveData is
        // observed.
        LivePagedListBuilder(dataSourceFactory, config).build()
    }

    /**
     * Read once while the repository is being built. getRelativePath() returns this cached value
     * on every call.
     */
    private val relativePath = mediaStoreProvider.saveDirectoryManager.getRelativePath()

    /**
     * Used on Q and later. It scans only when the app still has legacy external storage; otherwise
     * it emits false at once. Each path is mapped to its MIME type, so a directory reached both
     * through a volume and through the internal or removable directory is counted only once. For
     * example, if 3 WAVs appear in two of the listings, the map holds 3 entries and 3 paths are
     * sent to the scanner.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun scanExternalStorage() = Single.create<Boolean> {
        if (Environment.isExternalStorageLegacy()) {
            val fileList = HashMap<String, String>()

            // storage/Sdcard
            val saveStorageVolumeList = StorageVolumes.getAvailableVolumes(context)

            for (storageVolume in saveStorageVolumeList) {
                Logger.verbose("storage:" + storageVolume.description)
                val saveDirectoryList = File(mediaStoreProvider.saveDirectoryManager.getDirectoryForVolume(storageVolume))
                // listFiles returns null when the directory is missing or cannot be read, and such
                // a directory is skipped.
                val fileArrayList = saveDirectoryList.listFiles(ExternalMediaFileFilter)
                if (fileArrayList != null) {
                    for (file in fileArrayList) {
                        fileList[file.absolutePath] = WavFormat.getMimeType(file)
                    }
                }
            }

            // storage/Primary
            val primaryFiles = File(mediaStoreProvider.saveDirectoryManager.getInternalDirectory()).listFiles(ExternalMediaFileFilter)
            if (primaryFiles != null) {
                for (file in primaryFiles) {
                    fileList[file.absolutePath] = WavFormat.getMimeType(file)
                }
            }
            // storage/Secondary
            val secondaryFiles = File(mediaStoreProvider.saveDirectoryManager.getRemovableDirectory()).listFiles(ExternalMediaFileFilter)
            if (secondaryFiles != null) {
                for (file in secondaryFiles) {
                    fileList[file.absolutePath] = WavFormat.getMimeType(file)
                }
            }

            Logger.verbose("scan count:" + fileList.size);
            // The scanner calls the listener once per path. The Single succeeds with true on the
            // call that brings count up to size; with 3 files, that is the third callback.
            if (fileList.isNotEmpty()) {
                // 全ての保存結果が出るまでスキャン待つ。
                val size = fileList.size
                var count = 0
                val scanCompletedListener =
                    MediaScannerConnection.OnScanCompletedListener { _, _ ->
                        count++
                        if (size <= count) {
                            Logger.verbose("scanned")
                            it.onSuccess(true)
                        }
                    }
                // wav files scan
                MediaScannerConnection.scanFile(
                    context,
                    fileList.keys.toTypedArray(),
                    fileList.values.toTypedArray(),
                    scanCompletedListener
                )
            } else {
                // False means there was nothing to scan. It is not an error.
                it.onSuccess(false)
            }
        } else {
            it.onSuccess(false)
        }
    }

    /**
     * The pre-Q counterpart of scanExternalStorage. It uses the logging filter and the same
     * success rule of one callback per path. Its SDK gate repeats the check that scanMediaStore
     * already makes.
     */
    private fun scanMedia() = Single.create<Boolean> {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val fileList = HashMap<String, String>()

            // storage/Sdcard
            val saveStorageVolumeList = StorageVolumes.getAvailableVolumes(context)

            for (storageVolume in saveStorageVolumeList) {
                Logger.verbose("getSaveDirectoryPath:" + mediaStoreProvider.saveDirectoryManager.getDirectoryForVolume(storageVolume))
                val saveDirectoryList = File(mediaStoreProvider.saveDirectoryManager.getDirectoryForVolume(storageVolume))
                val fileArrayList = saveDirectoryList.listFiles(LegacyMediaFileFilter)
                if (fileArrayList != null) {
                    for (file in fileArrayList) {
                        fileList[file.absolutePath] = WavFormat.getMimeType(file)
                    }
                }
            }

            // storage/Primary
            val primaryFiles = File(mediaStoreProvider.saveDirectoryManager.getInternalDirectory()).listFiles(LegacyMediaFileFilter)
            if (primaryFiles != null) {
                for (file in primaryFiles) {
                    Logger.verbose("Primary Legacy Path:" + file.absolutePath)
                    fileList[file.absolutePath] = WavFormat.getMimeType(file)
                }
            }
            // storage/Secondary
            val secondaryFiles = File(mediaStoreProvider.saveDirectoryManager.getRemovableDirectory()).listFiles(LegacyMediaFileFilter)
            if (secondaryFiles != null) {
                for (file in secondaryFiles) {
                    Logger.verbose("Secondary Legacy Path:" + file.absolutePath)
                    fileList[file.absolutePath] = WavFormat.getMimeType(file)
                }
            }

            Logger.verbose("scan count:" + fileList.size);
            if (fileList.isNotEmpty()) {
                // 全ての保存結果が出るまでスキャン待つ。
                val size = fileList.size
                var count = 0
                val scanCompletedListener =
                    MediaScannerConnection.OnScanCompletedListener { _, _ ->
                        count++
                        if (size <= count) {
                            Logger.verbose("scanned")
                            it.onSuccess(true)
                        }
                    }
                // wav files scan
                MediaScannerConnection.scanFile(
                    context,
                    fileList.keys.toTypedArray(),
                    fileList.values.toTypedArray(),
                    scanCompletedListener
                )
            } else {
                it.onSuccess(false)
            }
        } else {
            it.onSuccess(false)
        }
    }


    /**
     * Picks the scan for the running version. It emits true only after at least one WAV file has
     * been reported by the scanner.
     */
    fun scanMediaStore(): Single<Boolean> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scanExternalStorage()
        } else {
            scanMedia()
        }
    }


    /**
     * Maps the stored option to a MediaStore ORDER BY clause. Even values sort ascending and odd
     * values descending, over title, _size and date_modified in that order. For example, 5 lists
     * the most recently modified first. Any other value gives an empty clause.
     */
    private fun Int.toSortClause(): String {
        return when (this) {
            0 -> "title ASC"
            1 -> "title DESC"
            2 -> "_size ASC"
            3 -> "_size DESC"
            4 -> "date_modified ASC"
            5 -> "date_modified DESC"
            else -> ""
        }
    }

    // Legacy Media
    private fun deleteLegacy(mediaEntities: List<MediaEntity>): Observable<String> {
        // For each entity whose file exists, finds its volume and deletes the file through
        // VolumeFileAccess. On success it removes the MediaStore row with that id. On failure it
        // records the entity only if the volume is removable; a failure on a fixed volume is
        // dropped without an error. An entity whose file is already gone just has its row removed.
        return Observable.create<String> { emitter ->
            Logger.verbose("Android P and below")

            // Created before the loop and emitted only if at least one entry was added.
            val legacyException = RecoverableLegacySecurityExceptions("not have permission to access Removable Storage")

            for (entity in mediaEntities) {
                Logger.verbose("entity:" + entity.name);
                var deleted: Boolean
                var name: String

                var file = entity.file

                if (file.exists()) {
                    val storageVolume = StorageVolumes.getVolumeForFile(context, file)

                    if (storageVolume != null) {
                        if (VolumeFileAccess.deleteFile(context, storageVolume, relativePath = entity.relativePath, name = entity.name)) {
                            // Delete Media DB
                            val delCount =
                                contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(entity.id.toString()))
                            // A count of 0, for a row that was already gone, still counts as
                            // deleted, so the name is emitted.
                            deleted = delCount >= 0
                        } else {

                            if (storageVolume.isRemovable) {
                                legacyException.addLegacyAccess(DeleteLegacyAccessException(entity, true))
                            }

                            deleted = false
                        }
                        name = entity.name
                    } else {
                        // A file with no matching volume is neither deleted nor reported.
                        deleted = false
                        name = ""
                    }

                    if (deleted) {
                        // This branch emits the name after MediaFormatter.substringBeforeDot. The
                        // missing-file branch emits File.nameWithoutExtension instead.
                        name = MediaFormatter.substringBeforeDot(name)
                        emitter.onNext(name)
                    }
                } else {
                    Logger.verbose("missing:" + entity.name)

                    // Delete Media DB
                    val delCount =
                        contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(entity.id.toString()))
                    if (delCount >= 0) {
                        emitter.onNext(file.nameWithoutExtension)
                    }
                }
            }


            // ユーザーからの許可待ちの状態を返す
            if (legacyException.hasLegacyAccesses()) {
                // Subscribers first receive the names already emitted and then this aggregate
                // error. The onComplete that follows has no effect once onError has fired.
                emitter.onError(legacyException)
            }

            emitter.onComplete()

        }
    }

    /**
     * Renames the file on its volume. On success it rewrites the row's TITLE, DISPLAY_NAME and
     * DATA from the path that results, then emits the caller's newName rather than the resulting
     * name. A result that is neither success nor failure, on a removable volume, is reported as a
     * recoverable legacy exception.
     */
    private fun renameLegacy(mediaEntity: MediaEntity, newName: String): Single<String> {
        return Single.create<String> {
            Logger.verbose("Android P and below")

            var file = mediaEntity.file

            var renamed: Boolean

            if (file.exists()) {
                val storageVolume = StorageVolumes.getVolumeForFile(context, file)
                renamed = if (storageVolume != null) {
                    val renameResult = VolumeFileAccess
                        .renameFile(
                            context = context,
                            storageVolume = storageVolume,
                            relativePath = mediaEntity.relativePath,
                            name = mediaEntity.name,
                            newName = newName
                        )

                    if (renameResult.isSuccess) {
                        val storageRoot: String = storageVolume.filePath
                        // If the result carries no item, both parts fall back to empty strings
                        // before the path is joined under the volume root.
                        val relativePath: String = renameResult.item?.relativePath ?: ""
                        val fileName: String = renameResult.item?.name ?: ""
                        // Shadows the outer file, so the ContentValues below describe the renamed
                        // path and not the original one.
                        val file: File = File(storageRoot, PathUtils.joinPath(relativePath, fileName))

                        Logger.verbose("path:" + file.absolutePath)
                        Logger.verbose("renameResult:" + renameResult.renameResult)

                        // 共有データベースの更新
                        val contentValues = ContentValues().apply {
                            put(MediaStore.Audio.AudioColumns.TITLE, file.nameWithoutExtension)
                            put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, file.name)
                            put(MediaStore.Audio.AudioColumns.DATA, file.absolutePath)
                        }

                        val updateResult = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues,
                            "_id=?", arrayOf(mediaEntity.id.toString())
                        )

                        // A count of 0 still counts as renamed, which matches the delete paths.
                        updateResult >= 0
                    } else {
                        // return@create leaves the block right away, so the success and error
                        // emission below never runs after this onError.
                        if (!renameResult.isFailed && storageVolume.isRemovable) {
                            val legacyException = RecoverableLegacySecurityExceptions("request recoverable security : rename")
                            legacyException.addLegacyAccess(RenameLegacyAccessException(newName, mediaEntity))
                            it.onError(legacyException)
                            return@create
                        } else {
                            false
                        }
                    }
                } else {
                    false
                }

                if (renamed) {
                    it.onSuccess(newName)
                } else {
                    it.onError(Throwable("Rename error."))
                }
            } else {
                it.onError(Throwable("Not found rename file."))
            }
        }
    }

    /**
     * Deletes each row through its content URI and emits the full name, not the stripped one that
     * deleteLegacy emits. A RecoverableSecurityException is collected together with its URI. Any
     * other exception is logged, and that entity is skipped without ending the loop.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun deleteScoped(mediaEntities: List<MediaEntity>): Observable<String> {
        return Observable.create<String> { emitter ->

            Logger.verbose("Android Q and later")

            val recoverableSecurityExceptions = RecoverableSecurityExceptions("Exception that occurred during deletion")

            // Assigned before each delete call, so inside the catch it is the URI of the entity
            // that failed.
            var deletedUri: Uri? = null
            for (mediaEntity in mediaEntities) {
                try {
                    deletedUri =
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaEntity.id)
                    val ret = contentResolver.delete(deletedUri, null, null);
                    Logger.verbose("ret:" + ret);
                    // Only a negative count reaches the else branch. Zero rows deleted still emits
                    // the name.
                    if (ret >= 0) {
                        emitter.onNext(mediaEntity.name)
                    } else {
                        Logger.logException(Throwable("delete error"))
                    }
                } catch (e: Exception) {
                    when (e) {
                        is RecoverableSecurityException -> {
                            Logger.info(e.message ?: "RecoverableSecurityException")

                            recoverableSecurityExceptions.addEditException(DeleteRecoverableSecurityException(mediaEntity, e))
                            if (deletedUri != null) {
                                // 現在保護されているすべてのメディアの URI
                                recoverableSecurityExceptions.addUri(deletedUri)
                            }
                        }
                        else -> {
                            Logger.logException(e)
                        }
                    }
                }
            }

            Logger.trace("Recoverable security {exceptions size}:" + recoverableSecurityExceptions.editCount + ",{uriToModify}:" + recoverableSecurityExceptions.uriCount)

            // As in deleteLegacy, the names deleted before this point have already been emitted,
            // and the onComplete after onError is ignored.
            if (recoverableSecurityExceptions.hasAnyException()) {
                emitter.onError(recoverableSecurityExceptions)
            }
            emitter.onComplete()

        }
    }

    /**
     * Primary entities use the external URI, and all others use their volume's URI. The R and
     * older branches build the same URI. The rename is written with IS_PENDING set to 1 and then
     * written again with it cleared. Success depends only on the first update changing more than 0
     * rows, which is stricter than the >= 0 rule used by the legacy paths.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun renameScoped(mediaEntity: MediaEntity, newTitle: String, fast: Boolean): Single<String> {
        return Single.create<String> {
            Logger.verbose("Android Q and later")

            var uri: Uri? = null
            try {
                Logger.verbose("mediaEntity:" + mediaEntity.toString())
                uri = when {
                    mediaEntity.isPrimary -> {
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaEntity.id)
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(mediaEntity.volume), mediaEntity.id)
                    }
                    else -> {
                        ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(mediaEntity.volume), mediaEntity.id)
                    }
                }

                Logger.verbose("mediaUri:" + uri)

                // The display name is newTitle with WavFormat.extension appended, while TITLE
                // keeps the bare newTitle.
                val newFileName: String = newTitle + WavFormat.extension

                Logger.verbose("newName:" + newTitle)

                val contentValues = ContentValues().apply {
                    put(MediaStore.Audio.AudioColumns.TITLE, newTitle)
                    put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, newFileName)
                    put(MediaStore.Audio.AudioColumns.IS_PENDING, 1)
                }

                // Every branch of the when assigns a URI, so uri is non-null here.
                val ret = contentResolver.update(uri!!, contentValues, null, null)

                // Now that we're finished, release the "pending" status.
                contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0)
                // The values still hold the title and display name, so they are written again
                // along with IS_PENDING 0. The count from this call is ignored.
                contentResolver.update(uri, contentValues, null, null)

                if (ret > 0) {
                    it.onSuccess(newTitle)
                } else {
                    it.onError(Throwable("rename error"))
                }

            } catch (e: Exception) {

                // When fast is false, a RecoverableSecurityException is logged and becomes the
                // same plain "rename error" as any other failure.
                if (e is RecoverableSecurityException && fast) {
                    Logger.info(e.message ?: "RecoverableSecurityException")

                    val recoverableSecurityExceptions = RecoverableSecurityExceptions("Exception that occurred during renaming")
                    recoverableSecurityExceptions.addEditException(RenameRecoverableSecurityException(newTitle, mediaEntity, e))

                    if (uri != null) {
                        recoverableSecurityExceptions.addUri(uri)
                    }

                    it.onError(recoverableSecurityExceptions)
                } else {
                    Logger.logException(e)
                    it.onError(Throwable("rename error"))
                }
            }

        }
    }

    /**
     * The names emitted differ by version. The scoped path emits the full entity name, and the
     * legacy path emits it after substringBeforeDot, or File.nameWithoutExtension for a missing
     * file.
     */
    fun deleteMedia(mediaEntities: List<MediaEntity>): Observable<String> {
        Logger.verbose("current list:" + mediaEntities)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deleteScoped(mediaEntities)
        } else {
            deleteLegacy(mediaEntities)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun deleteEntity(mediaEntity: MediaEntity): Single<String> {
        return Single.create {
            try {
                val deletedUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaEntity.id)
                val ret = contentResolver.delete(deletedUri, null, null);
                Logger.verbose("ret:" + ret);
                if (ret >= 0) {
                    it.onSuccess(mediaEntity.name)
                } else {
                    Logger.logException(Throwable("delete error"))
                    it.onError(Throwable("delete error"))
                }
            } catch (e: Exception) {
                Logger.logException(e)
                it.onError(e)
            }

        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun findPendingUri(displayName: String, relativePath: String, mimeType: String, volumeName: String): Uri? {
        return mediaStoreProvider.findPendingUri(displayName, relativePath, mimeType, volumeName)
    }

    /**
     * A null result from queryLatest becomes a NullPointerException error instead of a null value.
     */
    fun getLatestMedia(): Single<MediaEntity> {
        return Single.create {
            Logger.verbose("latest")
            val latest = mediaStoreProvider.queryLatest()

            if (latest != null) {
                it.onSuccess(latest)
            } else {
                it.onError(NullPointerException("cursor is null!"))
            }
        }
    }

    /**
     * Returns the same LiveData on every call, and it stays without a value until a sort option is
     * set.
     */
    fun getPagedList(): LiveData<PagedList<MediaEntity>> {
        return pagedList
    }


    fun getVolumeInfo(storageVolume: StorageVolumeInfo): Single<FileSizeEntity> {
        return Single.create {
            it.onSuccess(mediaStoreProvider.calculateSummary(storageVolume, false))
        }
    }

    /**
     * Loads only the primary volume, whatever other volumes are mounted.
     */
    fun getMediaByVolume(): Single<List<MediaEntity>> {
        return Single.create {
            val storageVolume = StorageVolumes.getPrimaryVolume(context)
            it.onSuccess(mediaStoreProvider.loadVolume(storageVolume))
        }
    }

    fun getRelativePath(): String {
        return relativePath
    }

    fun getSortOption(): MutableLiveData<Int> {
        return sortOption
    }

    /**
     * Retries each recorded legacy delete on a mounted volume, found by "external_primary" for
     * primary entities or by the entity's volume otherwise. A successful entry emits the name
     * after substringBeforeDot. A missing volume, a failed delete or a thrown exception skips that
     * entry without an error, so this Observable always completes.
     */
    fun recoverLegacyDeletes(legacyExceptions: List<LegacyAccessException>): Observable<String> {
        return Observable.create<String> { emitter ->
            for (legacyException in legacyExceptions) {
                try {
                    val mediaEntity = legacyException.entity
                    val uuid: String = if (mediaEntity.isPrimary) {
                        "external_primary"
                    } else {
                        mediaEntity.volume
                    }
                    val storageVolume = StorageVolumes.findMountedVolumeByUuid(context, uuid)

                    val deleted: Boolean

                    if (storageVolume != null) {
                        val flag = VolumeFileAccess.deleteFile(
                            context,
                            storageVolume,
                            mediaEntity.relativePath,
                            mediaEntity.name
                        )

                        if (flag) {
                            // Delete Media DB
                            val delCount =
                                contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(mediaEntity.id.toString()))
                            deleted = delCount >= 0
                        } else {
                            // キャンセルを返す
                            deleted = false
                        }
                    } else {
                        deleted = false
                    }

                    if (deleted) {
                        emitter.onNext(MediaFormatter.substringBeforeDot(mediaEntity.name))
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }

            emitter.onComplete()
        }
    }

    /**
     * Repeats a recorded rename without checking first whether the file still exists. On success
     * the row gets the title and display name of the name that results, which may differ from the
     * request, yet the caller's newName is emitted. An isFailed result, a result that is neither
     * success nor failure, or a missing volume all end in "rename error".
     */
    fun renameRecoverable(legacyAccess: LegacyAccessException): Single<String> {
        return Single.create<String> {
            try {
                val mediaEntity = legacyAccess.entity
                val file = mediaEntity.file
                val newName = legacyAccess.newName
                val storageVolume = StorageVolumes.getVolumeForFile(context, file)

                val renamed: Boolean

                if (storageVolume != null) {

                    val renameResult = VolumeFileAccess.renameFile(
                        context = context,
                        storageVolume = storageVolume,
                        relativePath = mediaEntity.relativePath,
                        name = mediaEntity.name,
                        newName = newName
                    )

                    val storageRoot: String = storageVolume.filePath
                    val fileDirectory = renameResult.item?.relativePath ?: ""
                    val fileName = renameResult.item?.name ?: ""

                    // Built before the result is checked, and used only in the success branch and
                    // the log lines.
                    val file = File(storageRoot, PathUtils.joinPath(fileDirectory, fileName))

                    Logger.verbose("path:" + file.absolutePath + ", sFile:" + renameResult.item.toString())
                    Logger.verbose("renameResult:" + renameResult.renameResult)

                    if (renameResult.isFailed) {
                        renamed = false
                        Logger.verbose("isConflict")
                    } else if (renameResult.isSuccess) {
                        Logger.verbose("isSuccess")

                        val name: String = renameResult.item?.name ?: ""
                        val title: String = MediaFormatter.substringBeforeDot(name)

                        // 共有データベースの更新
                        val contentValues = ContentValues().apply {
                            put(MediaStore.Audio.AudioColumns.TITLE, title)
                            put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, name)
                            put(MediaStore.Audio.AudioColumns.DATA, file.absolutePath)
                        }

                        val mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        val ret = contentResolver.update(
                            mediaUri, contentValues,
                            "_id=?", arrayOf(mediaEntity.id.toString())
                        )
                        // Zero rows updated still counts as renamed.
                        renamed = ret >= 0
                    } else {
                        Logger.verbose("isFailed")
                        renamed = false
                    }
                } else {
                    renamed = false
                }

                if (renamed) {
                    it.onSuccess(newName)
                } else {
                    it.onError(Throwable("rename error"))
                }
            } catch (e: Exception) {
                Logger.logException(e)
                it.onError(e)
            }
        }
    }

    /**
     * fast matters only on Q and later; the legacy path ignores it.
     */
    fun renameMedia(mediaEntity: MediaEntity, newName: String, fast: Boolean): Single<String> {

        Logger.verbose(mediaEntity.toString())

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            renameScoped(mediaEntity, newName, fast)
        } else {
            renameLegacy(mediaEntity, newName)
        }
    }

    /**
     * Turns the provider's listener into a Single that succeeds with the first list passed to
     * onResult. Any later call has no effect, since a Single emits only once.
     */
    fun loadMediaList(pagedList: PagedList<MediaEntity>): Single<List<MediaEntity>> {
        return Single.create { emitter ->
            mediaStoreProvider.loadPagedMedia(
                pagedList,
                object : MediaDataSource.Listener {
                    override fun onResult(media: List<MediaEntity>) {
                        emitter.onSuccess(media)
                    }
                }
            )
        }
    }
}
