/*
 * Holds the two column projections the app requests from MediaStore, each chosen once by SDK level
 * when the object is first used.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.annotation.SuppressLint
import android.os.Build
import android.provider.MediaStore

/**
 * [MediaStore.MediaColumns]からアプリ用にカラムを制限する。
 */
object MediaColumns {
    /**
     * From Q on, files are located by relative path and volume name, and pending items can be told
     * apart, so DATA is left out. Before Q, the absolute DATA path is requested instead, without
     * the artist, volume or pending columns. InlinedApi is suppressed because the Q-only constants
     * sit behind the version check.
     */
    @SuppressLint("InlinedApi")
    val fileColumns =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.ARTIST,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.VOLUME_NAME,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.MediaColumns.IS_PENDING
        ) else arrayOf<String>(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Audio.AudioColumns.ALBUM_ID
        )
    /**
     * A smaller projection with only the id, the location and the MIME type.
     */
    val pathColumns =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.MIME_TYPE
        ) else arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE
        )
}
