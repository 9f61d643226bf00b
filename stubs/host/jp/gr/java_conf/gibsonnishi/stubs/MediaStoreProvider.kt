/*
 * Every operation first turns its URI and selection into one SQL where clause, so the volume, id
 * and pending filters apply alike to queries, updates, deletes, openFile and getType. Update and
 * delete pass through checkOwner before they touch a row. Every write goes through scan before it
 * is stored and ends with notifyChange. The database is in memory, so rows last only as long as
 * the provider, while their files stay on disk.
 */
package jp.gr.java_conf.gibsonnishi.stubs

import android.app.PendingIntent
import android.app.RecoverableSecurityException
import android.app.RemoteAction
import android.content.ContentProvider
import android.content.Intent
import android.graphics.drawable.Icon
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.content.ContentResolver.QUERY_ARG_LIMIT
import android.content.ContentResolver.QUERY_ARG_OFFSET
import android.content.ContentResolver.QUERY_ARG_SQL_SELECTION
import android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS
import android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER
import java.io.File
import java.io.RandomAccessFile

/**
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks. The
 * start and the tests register it. It keeps audio rows in SQLite and their files on disk under each
 * volume's directory, for content://media/<volume>/audio/media[/<id>], "external" meaning all
 * volumes. Pending rows are left out of collection queries unless asked for, as on Android, and a
 * row's size and duration are read from its file whenever it is written. A row another app owns
 * (owner_package_name) is the app's to change or delete only once the user has allowed it.
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("create table audio (_id integer primary key autoincrement, _data text, title text," +
                " relative_path text, artist text, _display_name text, duration integer, mime_type text," +
                " date_added integer, date_modified integer, _size integer default 0, volume_name text," +
                " album_id integer default 0, is_pending integer default 0, owner_package_name text)")
        return true
    }

    /** Ids of other apps' rows the user has allowed the app to change, through the action of [checkOwner]'s exception. */
    val allowed = mutableSetOf<Long>()

    private fun volumeName(uri: Uri) = uri.pathSegments[0]

    /** As MediaStore does when an app edits media another app owns: asks for the user's consent. */
    private fun checkOwner(uri: Uri, where: String, args: Array<String>) {
        db.query("audio", arrayOf("_id"), "($where) and owner_package_name != ?", args + context!!.packageName, null, null, null).use {
            while (it.moveToNext()) if (it.getLong(0) !in allowed) {
                val item = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volumeName(uri)), it.getLong(0))
                val ask = PendingIntent.getActivity(context, 0, Intent("android.provider.action.MEDIA_PERMISSION", item), PendingIntent.FLAG_IMMUTABLE)
                throw RecoverableSecurityException(SecurityException("${context!!.packageName} has no access to $item"), "Allow access?",
                        RemoteAction(Icon.createWithResource(context, android.R.drawable.ic_dialog_alert), "Allow", "Allow access", ask))
            }
        }
    }

    /**
     * Only the volume segment is read, plus the last segment when there are more than three. An
     * images, video or files URI therefore reaches the same audio table, unlike Android's
     * provider, which keeps a table for each kind of media.
     */
    private fun where(uri: Uri, selection: String?, args: Array<String>?, includePending: Boolean): Pair<String, Array<String>> {
        val clauses = mutableListOf<String>()
        val values = mutableListOf<String>()
        if (volumeName(uri) != MediaStore.VOLUME_EXTERNAL) {
            clauses += "volume_name = ?"; values += volumeName(uri)
        }
        if (uri.pathSegments.size > 3) {
            clauses += "_id = ?"; values += uri.lastPathSegment!!
        } else if (!includePending) {
            clauses += "is_pending = 0"
        }
        if (!selection.isNullOrBlank()) {
            clauses += "($selection)"; values += args.orEmpty()
        }
        return Pair(clauses.joinToString(" and ").ifEmpty { "1" }, values.toTypedArray())
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle()
        val includePending = uri.getQueryParameter("includePending") == "1" ||
                args.getInt(MediaStore.QUERY_ARG_MATCH_PENDING) == MediaStore.MATCH_INCLUDE
        val (selection, values) = where(uri, args.getString(QUERY_ARG_SQL_SELECTION),
                args.getStringArray(QUERY_ARG_SQL_SELECTION_ARGS), includePending)
        val limit = if (args.containsKey(QUERY_ARG_LIMIT)) "${args.getInt(QUERY_ARG_OFFSET)}, ${args.getInt(QUERY_ARG_LIMIT)}" else null
        val cursor = db.query("audio", projection, selection, values, null, null, args.getString(QUERY_ARG_SQL_SORT_ORDER), limit)
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, values) = where(uri, selection, selectionArgs, uri.getQueryParameter("includePending") == "1")
        return db.query("audio", projection, where, values, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val volume = volumeName(uri).let { if (it == MediaStore.VOLUME_EXTERNAL) MediaStore.VOLUME_EXTERNAL_PRIMARY else it }
        row.put("volume_name", volume)
        if (!row.containsKey("_data")) {
            // MediaStore ends a relative path with "/".
            val relativePath = (row.getAsString("relative_path") ?: Environment.DIRECTORY_MUSIC).removeSuffix("/") + "/"
            row.put("relative_path", relativePath)
            row.put("_data", File(File(volumeDirectory(context!!, volume), relativePath), row.getAsString("_display_name")).path)
        }
        val file = File(row.getAsString("_data"))
        file.parentFile?.mkdirs()
        // An existing file is kept, not renamed, so two inserts with one name share a file in two
        // rows; Android's provider picks a unique name instead.
        file.createNewFile()
        if (!row.containsKey("_display_name")) row.put("_display_name", file.name)
        if (!row.containsKey("title")) row.put("title", file.nameWithoutExtension)
        row.put("date_added", System.currentTimeMillis() / 1000)
        scan(row, file)
        val id = db.insert("audio", null, row)
        notifyChange(uri)
        return ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs, true)
        checkOwner(uri, where, args)
        var count = 0
        db.query("audio", arrayOf("_id", "_data", "relative_path", "_display_name", "volume_name"), where, args, null, null, null).use {
            while (it.moveToNext()) {
                val row = ContentValues(values)
                val old = File(it.getString(1))
                // A new name or folder moves the file, as MediaStore does.
                val name = row.getAsString("_display_name") ?: it.getString(3)
                val relativePath = row.getAsString("relative_path")?.removeSuffix("/")?.plus("/") ?: it.getString(2)
                if (row.containsKey("relative_path")) row.put("relative_path", relativePath)
                // A new _data is a file the caller has moved already, or moves it too.
                val data = row.getAsString("_data")
                var file = old
                if (data != null || name != it.getString(3) || relativePath != it.getString(2)) {
                    file = if (data != null) File(data) else File(File(volumeDirectory(context!!, it.getString(4)), relativePath), name)
                    file.parentFile?.mkdirs()
                    if (file != old && !old.renameTo(file) && !(data != null && file.exists())) continue
                    row.put("_data", file.path)
                    if (!row.containsKey("title")) row.put("title", file.nameWithoutExtension)
                }
                scan(row, file)
                count += db.update("audio", row, "_id = ?", arrayOf(it.getString(0)))
            }
        }
        if (count > 0) notifyChange(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs, true)
        checkOwner(uri, where, args)
        db.query("audio", arrayOf("_data"), where, args, null, null, null).use {
            while (it.moveToNext()) File(it.getString(0)).delete()
        }
        val count = db.delete("audio", where, args)
        if (count > 0) notifyChange(uri)
        return count
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val (where, args) = where(uri, null, null, true)
        val path = db.query("audio", arrayOf("_data"), where, args, null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else return null
        }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? {
        val (where, args) = where(uri, null, null, true)
        return db.query("audio", arrayOf("mime_type"), where, args, null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    /** Notifies [uri] and, for a named volume, its "external" form too, as Android's provider does. */
    private fun notifyChange(uri: Uri) {
        context!!.contentResolver.notifyChange(uri, null)
        if (volumeName(uri) != MediaStore.VOLUME_EXTERNAL) context!!.contentResolver.notifyChange(
                uri.buildUpon().path(MediaStore.VOLUME_EXTERNAL).apply { uri.pathSegments.drop(1).forEach { appendPath(it) } }.build(), null)
    }

    /** Size, time and, for a WAV file, the duration from its header's byte rate and data size. */
    private fun scan(row: ContentValues, file: File) {
        row.put("_size", file.length())
        row.put("date_modified", file.lastModified() / 1000)
        // Any file of 44 bytes or more is read as a canonical WAV header, whatever its type, while
        // Android's scanner reads each format's own metadata. For example, a byte rate of 88200
        // and a 88244-byte file give (88244 − 44) × 1000 / 88200 = 1000 ms.
        if (file.length() >= 44) RandomAccessFile(file, "r").use { wav ->
            wav.seek(28)
            val byteRate = Integer.reverseBytes(wav.readInt())
            if (byteRate > 0) row.put("duration", (file.length() - 44) * 1000 / byteRate)
        }
    }

    companion object {
        /** The directory of the storage volume MediaStore knows by [name]. */
        fun volumeDirectory(context: Context, name: String): File {
            val volumes = context.getSystemService(StorageManager::class.java)!!.storageVolumes
            return volumes.first { it.mediaStoreVolumeName == name }.directory!!
        }
    }
}
