/*
 * Describes one audio item read from a MediaStore cursor row and passes it between components as a
 * Parcelable. The cursor constructor reads each column through CursorReader. The Parcel
 * constructor and writeToParcel mirror each other field by field. toMediaMetadata converts the
 * item to MediaMetadataCompat, picking a content URI or the raw path by API level.
 */
package jp.gr.java_conf.gibsonnishi.entity

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.media.MediaMetadataCompat

import java.io.File

import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter.CursorReader

data class MediaEntity(
    val id: Long,
    private val title: String,
    val name: String,
    val relativePath: String,
    val path: String,
    val duration: Long,
    val date: Long,
    val size: Long,
    private val albumArtUri: String,
    var totalCount: Int,
    val volume: String,
    val isPrimary: Boolean,
    var isLegacy: Boolean,
    val mimeType: String
) : Parcelable {

    /**
     * Builds a new File from path on every access and does not check that it exists.
     */
    val file get() = File(path)

    val filePath: String get() = path

    /**
     * The media ID is the row ID as text and the artist is always empty; e.g. id 42 on Android 10+
     * gives the volume's audio content URI ending in /42.
     */
    fun toMediaMetadata(): MediaMetadataCompat {
        // From Android 10 on, media is addressed through its content URI instead of the raw path
        val fullUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), id).toString()
        } else {
            Uri.parse(path).toString()
        }
        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id.toString())
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, fullUri)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
        }.build()
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be made
     * in the other or every later field shifts. Null strings come back as empty strings, and any
     * non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: ""
    )

    /**
     * totalCount takes the row count of the whole cursor, so every entity built from one query
     * gets the same value; isLegacy starts false and, being a var, can be set later.
     */
    constructor(context: Context, cursor: Cursor) : this(
        id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)),
        title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)),
        name = CursorReader.getDisplayName(context, cursor),
        relativePath = CursorReader.getRelativePath(context, cursor),
        path = CursorReader.getFilePath(context, cursor),
        duration = CursorReader.getDuration(context, cursor),
        date = CursorReader.getDateModified(context, cursor),
        size = CursorReader.getFileSize(context, cursor),
        albumArtUri = CursorReader.getAlbumArtUri(cursor),
        totalCount = cursor.count,
        volume = CursorReader.getVolumeName(context, cursor),
        isPrimary = CursorReader.isPrimaryVolume(context, cursor),
        isLegacy = false,
        mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(relativePath)
        parcel.writeString(path)
        parcel.writeLong(duration)
        parcel.writeLong(date)
        parcel.writeLong(size)
        parcel.writeString(albumArtUri)
        parcel.writeInt(totalCount)
        parcel.writeString(volume)
        // Booleans travel as one byte each, 1 or 0, read back by the Parcel constructor.
        parcel.writeByte(if (isPrimary) 1 else 0)
        parcel.writeByte(if (isLegacy) 1 else 0)
        parcel.writeString(mimeType)
    }

    /**
     * No file descriptors are written, so there are no special content flags.
     */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MediaEntity> = object : Parcelable.Creator<MediaEntity> {
            override fun createFromParcel(source: Parcel): MediaEntity = MediaEntity(source)

            override fun newArray(size: Int): Array<MediaEntity?> = arrayOfNulls(size)
        }
    }
}
