/*
 * Queries Android's MediaStore audio collection for WAV recordings in the app's save directories,
 * and turns the matching rows into MediaEntity lists, counts, size summaries and the URIs of
 * pending items. Each method builds a selection string with bound arguments. On API 30 and up it
 * runs them through the Bundle-based ContentResolver.query; below that it uses the older overload
 * and puts any sort or limit into the sort-order string. On Q and up rows are matched by exact
 * RELATIVE_PATH; below Q they are matched by LIKE patterns on the DATA path. Shared state:
 * getCount and getAll cache totalCount, which resolveCount then stamps onto each entity.
 * loadPagedMedia sets the loading flag and the listener, and the wrapped listener clears the flag
 * again.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import androidx.paging.PagedList
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaColumns.fileColumns
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaColumns.pathColumns
import jp.gr.java_conf.gibsonnishi.entity.FileSizeEntity
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

/**
 * A singleton data source. Its cached count, loading flag and listener are therefore shared by
 * every caller of the injected instance.
 */
@Singleton
class MediaStoreAudioSource @Inject constructor(
        private val context: Context,
        val saveDirectoryManager: SaveDirectoryManager
) : MediaDataSource {
    /**
     * Holds only one listener at a time. It is exposed through getListener(). When installed by
     * loadPagedMedia, it is a wrapper that also resets loading.
     */
    private var loadedMediaListener: MediaDataSource.Listener? = null
    /**
     * True from the moment loadPagedMedia invalidates the data source until the wrapper listener's
     * onResult runs. isAvailable reports this value.
     */
    private var loading = false
    /**
     * -1 means no count has been taken yet, and resolveCount then queries for one. getCount and
     * getAll overwrite it, and a null cursor in getCount stores 0.
     */
    private var totalCount = -1
    /**
     * Used only below Q, as a NOT LIKE exclusion. If getAppDirectoryName() returned "Rec", the
     * pattern would be "%Music/Rec/%".
     */
    private val musicPathPattern =
            "%" + Environment.DIRECTORY_MUSIC + "/" + saveDirectoryManager.getAppDirectoryName() + "/%"

    /**
     * Q and up: either RELATIVE_PATH equals the app directory or it equals the relative path, each
     * limited to WAV. Below Q: either the DATA path contains the app directory but is not under
     * Music/<app dir>, or the path contains the relative path, each limited to WAV.
     */
    private val selection: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        "(" + MediaStore.Audio.AudioColumns.RELATIVE_PATH + " = ? and " + MediaStore.Audio.AudioColumns.MIME_TYPE + " = ?) or (" + MediaStore.Audio.AudioColumns.RELATIVE_PATH + " = ? and " + MediaStore.Audio.AudioColumns.MIME_TYPE + " = ?)"
    } else {
        "(" + MediaStore.Audio.AudioColumns.DATA + " not like ? and " + MediaStore.Audio.AudioColumns.DATA + " like ? and " + MediaStore.Audio.AudioColumns.MIME_TYPE + " = ?) or (" + MediaStore.Audio.AudioColumns.DATA + " like ? and " + MediaStore.Audio.AudioColumns.MIME_TYPE + " = ?)"
    }

    /**
     * Values are bound to the "?" placeholders in order, so this array must follow the selection
     * above: four values on Q and up, five below it. The trailing "/" matches the way
     * RELATIVE_PATH values end.
     */
    private val selectionArgs: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(
            saveDirectoryManager.getAppDirectoryName() + "/", WavFormat.wavMimeType,
            saveDirectoryManager.getRelativePath() + "/", WavFormat.wavMimeType
        )
    } else {
        // Order below Q: the Music exclusion pattern, the app-directory pattern, MIME, the
        // relative-path pattern, MIME. Reordering these shifts every value onto the wrong
        // placeholder.
        arrayOf(
            musicPathPattern, "%" + saveDirectoryManager.getAppDirectoryName() + "/%", WavFormat.wavMimeType,
            "%" + saveDirectoryManager.getRelativePath() + "/%", WavFormat.wavMimeType
        )
    }

    /**
     * Counts the rows matched by the shared selection and caches the result in totalCount. It
     * projects only pathColumns because only the row count is read. The sort order has no effect
     * on the result.
     */
    override fun getCount(): Int {
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(3).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC")
            }
            context.contentResolver.query(uri, pathColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    uri,
                    pathColumns,
                    selection,
                    selectionArgs,
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC",
                    null
            )
        }
        // use closes the cursor even if reading it throws. A null cursor from the provider counts
        // as 0.
        totalCount = cursor?.use {
            it.count
        } ?: 0
        return totalCount
    }


    override fun getListener(): MediaDataSource.Listener? = loadedMediaListener
    /**
     * Reports whether a paged reload started by loadPagedMedia is still waiting for its result.
     */
    override val isAvailable: Boolean
        get() = loading

    /**
     * Finds a still-pending (IS_PENDING = 1) WAV item by its name, folder and volume.
     * setIncludePending is what lets pending rows show up in the query at all. The returned URI is
     * built on EXTERNAL_CONTENT_URI rather than on the per-volume collection. It returns null when
     * no row matches or the cursor is null.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun findPendingUri(displayName: String, relativePath: String, mimeType: String, volumeName: String): Uri? {
        val collection = MediaStore.Audio.Media.getContentUri(volumeName)
        var result: Uri? = null
        // Normalises the folder so it matches the trailing-slash form of RELATIVE_PATH. For
        // example, "Music/Rec" becomes "Music/Rec/", while "Music/Rec/" is left as it is.
        val queryRelativePath = if (!relativePath.endsWith("/")) {
            "$relativePath/"
        } else {
            relativePath
        }
        var cursor: Cursor?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(2).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} =? and ${MediaStore.Audio.AudioColumns.VOLUME_NAME} =? and ${MediaStore.Audio.AudioColumns.DISPLAY_NAME} =? and ${MediaStore.Audio.AudioColumns.IS_PENDING} = 1")
                // The volume name is lowercased before it is compared with VOLUME_NAME. The
                // argument order must match the selection: path, MIME, volume, display name.
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(queryRelativePath, mimeType, volumeName.lowercase(Locale.getDefault()), displayName))
            }
            cursor = context.contentResolver.query(MediaStore.setIncludePending(collection), fileColumns, bundle, null)
        } else {
            cursor = context.contentResolver.query(
                    MediaStore.setIncludePending(collection),
                    fileColumns,
                    "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} =? and ${MediaStore.Audio.AudioColumns.VOLUME_NAME} =? and ${MediaStore.Audio.AudioColumns.DISPLAY_NAME} =? and ${MediaStore.Audio.AudioColumns.IS_PENDING} = 1",
                    arrayOf(queryRelativePath, mimeType, volumeName.lowercase(Locale.getDefault()), displayName),
                    null, null
            )
        }
        // If several pending rows match, only the first one is used.
        cursor?.use {
            if (it.moveToFirst()) {
                val idIndex = it.getColumnIndex(MediaStore.MediaColumns._ID)
                val id = it.getLong(idIndex)
                result = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                Logger.info("uri=$result")
            }
        }
        return result
    }

    /**
     * Reports whether any WAV file sits directly in the app directory. Files under the relative
     * path are not checked. A null cursor yields false.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun hasFiles(): Boolean {
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(2).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Audio.AudioColumns.RELATIVE_PATH + " = ?" + " and " + MediaStore.Audio.AudioColumns.MIME_TYPE + " = ?")
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(saveDirectoryManager.getAppDirectoryName() + "/", WavFormat.wavMimeType))
            }
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pathColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    pathColumns,
                    MediaStore.Audio.AudioColumns.RELATIVE_PATH + " = ?" + " and " + MediaStore.Audio.AudioColumns.MIME_TYPE + " = ?",
                    arrayOf(saveDirectoryManager.getAppDirectoryName() + "/", WavFormat.wavMimeType),
                    null,
                    null
            )
        }

        return cursor?.use {
            // The moveToFirst result is not used; the answer comes from the row count alone.
            it.moveToFirst()
            Logger.verbose("count:${it.count}")
            it.count > 0
        } ?: false
    }

    /**
     * Returns the most recently modified matching file, or null when nothing matches. The limit of
     * one row goes in QUERY_ARG_LIMIT on API 30 and up, and is appended as " LIMIT 1" to the sort
     * string below that. Unlike getAll, it does not set totalCount or isLegacy on the entity.
     */
    fun queryLatest(): MediaEntity? {
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(4).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC")
            }
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fileColumns,
                    selection,
                    selectionArgs,
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC LIMIT 1",
                    null
            )
        }

        val media = cursor?.use {
            if (it.moveToFirst()) {
                MediaEntity(context, it)
            } else {
                null
            }
        }
        return media
    }

    /**
     * Lists every item whose RELATIVE_PATH equals the app directory on one storage volume, in
     * sortOrder, with no MIME filter. The primary volume maps to VOLUME_EXTERNAL_PRIMARY. Any
     * other volume uses its lowercased uuid, and a volume without a uuid gives an empty list.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun loadVolumeMedia(storageVolume: StorageVolumeInfo): List<MediaEntity> {
        val volume = if (!storageVolume.isPrimary) {
            storageVolume.uuid?.lowercase(Locale.getDefault()) ?: return listOf()
        } else {
            MediaStore.VOLUME_EXTERNAL_PRIMARY
        }
        val collection = MediaStore.Audio.Media.getContentUri(volume)
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(3).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? ")
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(saveDirectoryManager.getAppDirectoryName() + "/"))
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            }
            context.contentResolver.query(collection, fileColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    collection,
                    fileColumns,
                    "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? ",
                    arrayOf(saveDirectoryManager.getAppDirectoryName() + "/"),
                    sortOrder,
                    null
            )
        }

        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs and
        // the list stays empty.
        val files = mutableListOf<MediaEntity>()
        cursor?.use {
            it.moveToFirst()
            while (!it.isAfterLast) {
                val media = MediaEntity(context, it)
                Logger.verbose("media store all:" + media)
                files.add(media)
                it.moveToNext()
            }
        }
        return files
    }

    /**
     * Lists the WAV files directly in the app directory across the combined external collection,
     * in sortOrder. Unlike loadVolumeMedia, it is not tied to one volume and it does filter by
     * MIME.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun loadDirectoryMedia(): List<MediaEntity> {
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(3).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?")
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(saveDirectoryManager.getAppDirectoryName() + "/", WavFormat.wavMimeType))
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            }
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fileColumns,
                    "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?",
                    arrayOf(saveDirectoryManager.getAppDirectoryName() + "/", WavFormat.wavMimeType),
                    sortOrder,
                    null
            )
        }

        val files = mutableListOf<MediaEntity>()
        cursor?.use {
            it.moveToFirst()
            while (!it.isAfterLast) {
                val media = MediaEntity(context, it)
                Logger.verbose("media store all:" + media)
                files.add(media)
                it.moveToNext()
            }
        }
        return files
    }

    /**
     * Lists the WAV files in the relative-path folder of one volume, in the provider's default
     * order because no sort is passed. Entities are returned without totalCount or isLegacy set. A
     * secondary volume with no uuid gives an empty list.
     */
    fun loadVolume(volume: StorageVolumeInfo): List<MediaEntity> {
        val volumeName: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!volume.isPrimary) {
                volume.uuid?.lowercase(Locale.getDefault()) ?: return listOf()
            } else {
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            }
        } else {
            // Below Q, volumeName actually holds a DATA LIKE pattern. For example, a path of
            // "/storage/ABCD" and a relative path of "Music/Rec" give "/storage/ABCD/Music/Rec/%".
            volume.path + "/" + saveDirectoryManager.getRelativePath() + "/%"
        }

        val selection: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ? and ${MediaStore.Audio.AudioColumns.VOLUME_NAME} = ? "
        } else {
            "${MediaStore.Audio.AudioColumns.DATA} like ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} like ? "
        }
        // On Q and up the three values follow the selection's order: relative path, MIME, volume.
        // Below Q the MIME type is compared with LIKE rather than "=".
        val queryArgs: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(saveDirectoryManager.getRelativePath() + "/", WavFormat.wavMimeType, volumeName)
        } else {
            arrayOf(volumeName, WavFormat.wavMimeType)
        }

        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(2).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, queryArgs)
            }
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fileColumns,
                    selection,
                    queryArgs,
                    null,
                    null
            )
        }

        val files = mutableListOf<MediaEntity>()
        cursor?.use {
            it.moveToFirst()
            Logger.verbose("cursor count:" + it.count)
            while (!it.isAfterLast) {
                files.add(MediaEntity(context, it))
                it.moveToNext()
            }
        }
        return files
    }

    /**
     * Returns how many matching WAV files a volume holds and their total size in bytes. With
     * includeLegacy, an OR branch also counts files in the app directory as well as those under
     * the relative path. A secondary volume without a uuid returns FileSizeEntity.empty().
     */
    fun calculateSummary(volume: StorageVolumeInfo, includeLegacy: Boolean): FileSizeEntity {
        Logger.verbose("includeLegacy:$includeLegacy")
        val totalSize = AtomicLong()

        val volumeName: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!volume.isPrimary) {
                volume.uuid?.lowercase(Locale.getDefault()) ?: return FileSizeEntity.empty()
            } else {
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            }
        } else {
            volume.path + "/" + saveDirectoryManager.getRelativePath() + "/%"
        }

        // The legacy form repeats the volume, path and MIME test once per folder. On Q and up,
        // VOLUME_NAME limits both branches to the chosen volume.
        val selection: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (includeLegacy) {
                "(${MediaStore.Audio.Media.VOLUME_NAME} =? and ${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?) or (${MediaStore.Audio.Media.VOLUME_NAME} =? and ${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?)"
            } else {
                "${MediaStore.Audio.Media.VOLUME_NAME} =? and ${MediaStore.Audio.AudioColumns.RELATIVE_PATH} = ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?"
            }
        } else {
            if (includeLegacy) {
                "(${MediaStore.Audio.AudioColumns.DATA} like ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?) or (${MediaStore.Audio.AudioColumns.DATA} like ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?)"
            } else {
                "${MediaStore.Audio.AudioColumns.DATA} like ? and ${MediaStore.Audio.AudioColumns.MIME_TYPE} = ?"
            }
        }

        val queryArgs: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (includeLegacy) {
                // The six values follow the two parenthesised groups: volume, app directory, MIME,
                // then volume, relative path, MIME.
                arrayOf(volumeName, saveDirectoryManager.getAppDirectoryName() + "/", WavFormat.wavMimeType, volumeName, saveDirectoryManager.getRelativePath() + "/", WavFormat.wavMimeType)
            } else {
                arrayOf(volumeName, saveDirectoryManager.getRelativePath() + "/", WavFormat.wavMimeType)
            }
        } else {
            if (includeLegacy) {
                // The legacy patterns below Q are the volume path plus the app directory, and
                // getDirectoryForVolume(volume), each followed by "/%". Without legacy, the single
                // pattern built earlier in volumeName is used.
                arrayOf(volume.path + "/" + saveDirectoryManager.getAppDirectoryName() + "/%", WavFormat.wavMimeType, saveDirectoryManager.getDirectoryForVolume(volume) + "/%", WavFormat.wavMimeType)
            } else {
                arrayOf(volumeName, WavFormat.wavMimeType)
            }
        }
        Logger.verbose("selection:$selection")
        Logger.verbose("queryArg:" + queryArgs.contentToString())

        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(2).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, queryArgs)
            }
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fileColumns,
                    selection,
                    queryArgs,
                    null,
                    null
            )
        }

        // The count comes from the cursor's row count, not from the loop. A null cursor gives a
        // count of 0 and leaves the total at 0.
        val count = cursor?.use {
            it.moveToFirst()
            val count = it.count
            Logger.verbose("cursor count:$count")
            while (!it.isAfterLast) {
                // _sizeが0のときはファイル実体からサイズを取得する
                val fileSize = if (it.getLong(it.getColumnIndex(MediaStore.Audio.Media.SIZE)) == 0L && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    val path = it.getString(it.getColumnIndex(MediaStore.Audio.Media.DATA))
                    val documentItem = VolumeFileAccess.fromFile(context, File(path))
                    // Inside this let, "it" is the document Uri and not the cursor; the cursor is
                    // reached again only after the block.
                    documentItem?.uri?.let {
                        val d = DocumentFile.fromSingleUri(context, it)
                        d?.length()
                    } ?: 0L
                } else {
                    it.getLong(it.getColumnIndex(MediaStore.Audio.Media.SIZE))
                }
                // Sizes are only added here, one row at a time, and the total is read once after
                // the loop.
                totalSize.addAndGet(fileSize)
                it.moveToNext()
            }
            count
        } ?: 0
        Logger.verbose("files size:$totalSize")
        return FileSizeEntity(count, totalSize.get())
    }

    /**
     * If the paged list already holds as many items as a fresh getCount() (which also refreshes
     * totalCount), the list is delivered straight away. Otherwise loading is set and a wrapper
     * listener is installed, which clears loading and forwards the result. The data source is then
     * invalidated to trigger a reload.
     */
    fun loadPagedMedia(pagedList: PagedList<MediaEntity>, loadedMedia: MediaDataSource.Listener) {
        if (pagedList.size == getCount()) {
            loadedMedia.onResult(pagedList.toList())
            return
        }
        loading = true
        // The wrapper is installed before invalidate() so that a reload reading getListener()
        // finds it, not the previous listener.
        setLoadedMediaListener(object : MediaDataSource.Listener {
            override fun onResult(media: List<MediaEntity>) {
                loading = false
                loadedMedia.onResult(media)
            }
        })
        val dataSource = pagedList.dataSource
        dataSource.invalidate()
    }

    /**
     * Replaces any earlier listener, including a pending wrapper from loadPagedMedia, without
     * notifying it.
     */
    fun setLoadedMediaListener(loadedMedia: MediaDataSource.Listener) {
        loadedMediaListener = loadedMedia
    }

    /**
     * ソートに従った順番を保ったメディアリストを返す
     */
    override fun getAll(): List<MediaEntity> {
        // Reads every row matched by the shared selection in sortOrder. For each entity it stamps
        // the total count and whether its relative path lies outside the save path.
        val items = mutableListOf<MediaEntity>()
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(3).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            }
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileColumns, bundle, null)
        } else {
            context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    fileColumns,
                    selection,
                    selectionArgs,
                    sortOrder,
                    null
            )
        }

        cursor?.use {
            it.moveToFirst()
            // The count is cached before the loop so that resolveCount inside the loop reuses it.
            // While it is -1, resolveCount would run a separate count query for every item.
            totalCount = it.count
            while (!it.isAfterLast) {
                val content = MediaEntity(context, it)
                content.totalCount = resolveCount()
                content.isLegacy = saveDirectoryManager.isOutsideRelativePath(content.relativePath)
                items.add(content)
                it.moveToNext()
            }
        }
        return items
    }

    /**
     * Returns one page of up to limit items starting at offset, in sortOrder. On API 30 and up the
     * page is bounded with QUERY_ARG_LIMIT and QUERY_ARG_OFFSET; below that, with a limit clause
     * appended to the sort string.
     */
    override fun getRange(offset: Int, limit: Int): List<MediaEntity> {
        val items = mutableListOf<MediaEntity>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bundle = Bundle(5).apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            }
            // Cursor positions count from the start of the page, so they run from 0 to limit - 1.
            // readItem returns null past the end. For example, offset 40 and limit 20 with 50
            // matches gives 10 rows and 10 items.
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileColumns, bundle, null)?.use { cursor ->
                for (i in 0 until limit) {
                    readItem(cursor, i)?.let {
                        items.add(it)
                    }
                }
            }
        } else {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            // The limit clause is appended to the sort string, for example "date_modified DESC
            // limit 20 offset 40". This is why sortOrder must not already contain a limit.
            context.contentResolver.query(uri, fileColumns, selection, selectionArgs, sortOrder + buildLimitClause(offset, limit), null)?.use { cursor ->
                for (i in 0 until limit) {
                    readItem(cursor, i)?.let {
                        items.add(it)
                    }
                }
            }
        }
        return items
    }

    /**
     * Passing true for descendants means changes to individual item URIs under the audio
     * collection also reach the observer.
     */
    override fun registerObserver(contentObserver: ContentObserver) {
        context.contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver)
    }

    override fun unregisterObserver(contentObserver: ContentObserver) {
        context.contentResolver.unregisterContentObserver(contentObserver)
    }

    /**
     * Returns the cached count when one exists. Otherwise getCount() queries for it and caches it.
     */
    private fun resolveCount(): Int {
        return if (this.totalCount != -1) this.totalCount else getCount()
    }

    /**
     * For offset 40 and limit 20 this returns " limit 20 offset 40". The leading space keeps it
     * apart from the sort clause it is appended to.
     */
    private fun buildLimitClause(offset: Int, limit: Int): String {
        return " limit $limit offset $offset"
    }

    /**
     * Returns null when the position lies outside the cursor. Otherwise it builds the entity and
     * stamps the same totalCount and isLegacy values that getAll sets.
     */
    fun readItem(cursor: Cursor, position: Int): MediaEntity? {
        return if (cursor.moveToPosition(position)) {
            MediaEntity(context, cursor).apply {
                totalCount = resolveCount()
                isLegacy = saveDirectoryManager.isOutsideRelativePath(relativePath)
            }
        } else {
            null
        }
    }

    /**
     * Newest-modified first by default. getAll, getRange, loadVolumeMedia and loadDirectoryMedia
     * read it; getCount and queryLatest hard-code their own order. Changing it between getRange
     * calls changes which rows each offset maps to.
     */
    var sortOrder: String = MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC"

}
