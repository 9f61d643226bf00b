/*
 * Each path is looked up by _data in its volume's audio collection and inserted only when no row
 * has it, all on one background thread.
 */
package jp.gr.java_conf.gibsonnishi.stubs

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * Stand-in for Android's media scanner, which Robolectric lacks (its MediaScannerConnection only
 * notes the paths): scanning a file enters it in the MediaStore stand-in, unless it is there
 * already, and then reports its URI to the caller from another thread, as the scanner does.
 * Registered in robolectric.properties.
 */
@Implements(MediaScannerConnection::class)
class MediaScanner {
    companion object {
        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>?, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            Thread { paths?.forEach { callback?.onScanCompleted(it, scan(context, File(it))) } }.start()
        }

        private fun scan(context: Context, file: File): Uri? {
            val volume = context.getSystemService(StorageManager::class.java)!!.getStorageVolume(file) ?: return null
            // Every file goes into the audio collection, whatever its type, unlike Android's
            // scanner, which files media by its MIME type.
            val collection = MediaStore.Audio.Media.getContentUri(volume.mediaStoreVolumeName)
            context.contentResolver.query(collection, arrayOf("_id"), "_data = ?", arrayOf(file.path), null)?.use {
                if (it.moveToFirst()) return ContentUris.withAppendedId(collection, it.getLong(0))
            }
            return context.contentResolver.insert(collection, ContentValues().apply {
                put(MediaStore.Audio.Media.DATA, file.path)
                put(MediaStore.Audio.Media.RELATIVE_PATH, file.parentFile!!.relativeTo(volume.directory!!).path + "/")
                put(MediaStore.Audio.Media.DISPLAY_NAME, file.name)
                put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream")
            })
        }
    }
}
