/*
 * Builds ACTION_SEND and ACTION_SEND_MULTIPLE intents that pass recordings to other apps, typed
 * with the WAV MIME type from WavFormat. The API level picks how each entity becomes a URI: a
 * MediaStore audio content URI from its volume and id on Q and later, a FileProvider URI for its
 * file on N through P, and a plain file URI before that.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.log.Logger

/**
 * Object declaration for generating some share intents
 */
internal object ShareIntents {

    /**
     * Creates an [Intent] for sharing mediaEntity given as [mediaEntity]
     */
    fun createShareIntent(context: Context, mediaEntity: MediaEntity): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = WavFormat.wavMimeType
        val file = mediaEntity.file
        // On N through P, getUriForFile throws if the file lies outside the paths the provider
        // exposes, so single sharing does not check that the file exists.
        val audioUri = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                val contentUri = MediaStore.Audio.Media.getContentUri(mediaEntity.volume)
                ContentUris.withAppendedId(contentUri, mediaEntity.id)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                FileProvider.getUriForFile(
                    context,
                    "jp.gr.java_conf.examplesoft.myvoicememo.fileprovider",
                    file
                )
            }

            else -> Uri.fromFile(file)
        }
        intent.putExtra(
            Intent.EXTRA_STREAM,
            audioUri
        )

        // Verify that the intent will resolve to an activity
        if (intent.resolveActivity(context.packageManager) == null) {
            // If no activity accepts the WAV type, the type falls back to what MimeTypeMap gives
            // for the file's extension, which may be null; the intent is returned either way.
            intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        }
        return intent
    }

    /**
     * Creates an [Intent] for sharing all entries of [list] that can be shared,
     * or null if there is none.
     */
    fun createMultipleShareIntent(context: Context, list: List<MediaEntity>): Intent? {

        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = WavFormat.wavMimeType

        val uriList = arrayListOf<Uri>()
        list.forEach { mediaEntity ->
            val audioUri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    val contentUri = MediaStore.Audio.Media.getContentUri(mediaEntity.volume)
                    ContentUris.withAppendedId(contentUri, mediaEntity.id)
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    // Below Q an entity whose file is missing is skipped, while the Q branch
                    // always yields a URI.
                    if (mediaEntity.file.exists()) {
                        FileProvider.getUriForFile(
                            context,
                            "jp.gr.java_conf.examplesoft.myvoicememo.fileprovider",
                            mediaEntity.file
                        )
                    } else {
                        null
                    }
                }

                else -> if (mediaEntity.file.exists()) {
                    Uri.fromFile(mediaEntity.file)
                } else {
                    null
                }
            }
            if (audioUri != null) {
                uriList.add(audioUri)
            }
        }
        // Entities whose files are all missing below Q give null. putParcelableArrayListExtra
        // returns the same intent, so the non-empty branch returns it.
        return if (uriList.isNotEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        } else {
            Logger.verbose("empty")
            null
        }
    }
}
