/*
 * Produces Bitmaps from drawable resources and from media thumbnails. drawableToBitmap handles any
 * drawable type and is also the fallback that loadThumbnail uses when the media file cannot be
 * found. loadThumbnail picks the media URI or the icon URI depending on the platform version. It
 * logs every failure and returns null instead of throwing.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.v4.media.MediaDescriptionCompat
import android.util.Size
import androidx.appcompat.content.res.AppCompatResources
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import java.io.FileNotFoundException

object BitmapLoader {

    fun drawableToBitmap(context: Context, resId: Int): Bitmap {
        // A BitmapDrawable hands back its own bitmap. When no drawable resolves, the resource is
        // decoded directly. Any other drawable is drawn onto a new ARGB_8888 bitmap at its
        // intrinsic size.
        return when (val drawable = AppCompatResources.getDrawable(context, resId)) {
            is BitmapDrawable -> drawable.bitmap
            null -> BitmapFactory.decodeResource(context.resources, resId)
            else -> {
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        }
    }

    /**
     * Returns null when the needed URI is missing or loading fails. A FileNotFoundException
     * instead yields the app's notification icon.
     */
    fun loadThumbnail(context: Context, mediaDescriptionCompat: MediaDescriptionCompat): Bitmap? {
        return try {
            // ContentResolver.loadThumbnail exists only from API 29, so older versions open the
            // icon URI and decode its file descriptor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uri = mediaDescriptionCompat.mediaUri ?: return null
                context.contentResolver.loadThumbnail(uri, Size(400, 400), null)
            } else {
                val uri = mediaDescriptionCompat.iconUri ?: return null
                // use closes the descriptor after decoding. If openFileDescriptor returns null,
                // the whole branch evaluates to null.
                context.contentResolver.openFileDescriptor(uri, "r")?.use {
                    val options = BitmapFactory.Options().apply {
                        outWidth = 400
                        outHeight = 400
                    }
                    BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
                }
            }
        } catch (e: FileNotFoundException) {
            // A message is logged at info level. An exception without a message is reported
            // through Logger instead.
            e.message?.let(Logger::info) ?: Logger.reportException(e)
            // Fall back to the app's own icon when the media file is gone
            try {
                drawableToBitmap(context, R.mipmap.stat_notify_rec)
            } catch (ex: Exception) {
                // If even the fallback icon fails, the result is null, so callers must handle a
                // missing thumbnail.
                ex.message?.let(Logger::info) ?: Logger.reportException(ex)
                null
            }
        } catch (e: Exception) {
            e.message?.let(Logger::info) ?: Logger.reportException(e)
            null
        }
    }
}
