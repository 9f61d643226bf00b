/*
 * Turns raw byte counts, millisecond timestamps and durations into display strings, and reads
 * MediaStore cursor rows into names, paths, sizes, dates, durations and volume info. The nested
 * CursorReader branches on SDK level: below Q it works from the DATA file path, and from Q on it
 * uses VOLUME_NAME, RELATIVE_PATH and content URIs built from _ID. When a column gives 0 or
 * throws, most readers fall back to the file, a content descriptor or MediaMetadataRetriever, and
 * on failure they log and return 0 or an empty string. No reader moves the cursor, so it must
 * already sit on a row.
 */
package jp.gr.java_conf.gibsonnishi.helper

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.format.DateFormat
import androidx.documentfile.provider.DocumentFile
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess
import java.io.File
import java.io.FileNotFoundException
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object MediaFormatter {

    /*
     * Conversion between file size and display unit
     * 1KB = 1000Byte like a HDD
     */
    fun toKilobytes(size: Long): Float {
        // Divides by 1000, not 1024, so 1500 bytes gives 1.5.
        return size / 1000f
    }

    private fun toMegabytes(size: Long): Float {
        return size / 1_000_000f
    }

    private fun toGigabytes(size: Long): Float {
        return size / 1_000_000_000f
    }

    /**
     * Picks the largest unit whose value exceeds 0.9 and rounds it away from zero to scale decimal
     * places with ROUND_UP. Example: 950 bytes is 0.95 KB but 0.00095 MB, so with scale 0 it
     * becomes "1KB"; 2,500,000 bytes is 2.5 MB and gives "3MB". Zero or negative sizes never pass
     * the first test and end as a plain Byte count.
     */
    fun formatFileSizeScaled(size: Long, scale: Int): String {
        val kb = toKilobytes(size)
        if (kb > 0.9f) {
            val mb = toMegabytes(size)
            if (mb > 0.9f) {
                val gb = toGigabytes(size)
                if (gb > 0.9f) {
                    // The float goes through toString so BigDecimal takes its short decimal form
                    // rather than the float's exact binary value.
                    return (BigDecimal(gb.toString())).setScale(scale, BigDecimal.ROUND_UP).toString() + "GB"
                }
                return (BigDecimal(mb.toString())).setScale(scale, BigDecimal.ROUND_UP).toString() + "MB"
            }
            return (BigDecimal(kb.toString())).setScale(scale, BigDecimal.ROUND_UP).toString() + "KB"
        }
        // Byte counts are whole, so scale only adds zeros: 500 with scale 2 gives "500.00Byte".
        return (BigDecimal(size.toString())).setScale(scale, BigDecimal.ROUND_UP).toString() + "Byte"
    }

    fun formatFileSize(size: Long): String {
        return formatFileSizeScaled(size, 0)
    }

    /**
     * Cuts at the first dot, so "a.b.mp3" gives "a", and a name with no dot gives an empty string
     * rather than the name itself.
     */
    fun substringBeforeDot(name: String): String {
        val dotIndex = name.indexOf(".")
        return if (dotIndex != -1) {
            name.substring(0, dotIndex)
        } else ""
    }

    /**
     * timestamp is in epoch milliseconds and is shown in the device time zone; 0 counts as unset
     * and gets a dashed placeholder of the same shape.
     */
    fun formatDate(timestamp: Long): String {
        return if (timestamp == 0L) "----/--/-- --:--:--" else
            DateFormat.format("yyyy/MM/dd kk:mm:ss", timestamp).toString()
    }

    /**
     * Minutes are not wrapped into hours, so 3,725,000 ms gives 62 minutes and 5 seconds, "62:05";
     * values under ten get a leading zero, as in 65,000 ms to "01:05".
     */
    fun formatTime(time: Long): String {
        if (time == 0L) {
            return "00:00"
        }

        val playbackTime = StringBuilder()
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time)
        if (minutes < 10) {
            playbackTime.append("0")
            playbackTime.append(minutes)
            playbackTime.append(":")
        } else {
            playbackTime.append(minutes)
            playbackTime.append(":")
        }

        // The modulo keeps only the seconds left over after whole minutes.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60
        if (seconds < 10) {
            playbackTime.append("0")
            playbackTime.append(seconds)
        } else {
            playbackTime.append(seconds)
        }
        return playbackTime.toString()
    }

    /**
     * Same layout as formatTime plus two digits of hundredths, truncated rather than rounded:
     * 61,234 ms is 1 minute, 1 second and 234 ms, so "01:01.23".
     */
    fun formatPlaybackTime(currentPlaybackTime: Long): String {
        if (currentPlaybackTime == 0L) {
            return "00:00.00"
        }

        val playbackTime = StringBuilder()
        val minutes = TimeUnit.MILLISECONDS.toMinutes(currentPlaybackTime)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(currentPlaybackTime) % 60
        // The remainder past the whole second, divided by 10: 234 ms becomes 23.
        val hundredths = currentPlaybackTime % 1000 / 10

        if (minutes < 10) {
            playbackTime.append("0")
            playbackTime.append(minutes)
            playbackTime.append(":")
        } else {
            playbackTime.append(minutes)
            playbackTime.append(":")
        }

        if (seconds < 10) {
            playbackTime.append("0")
            playbackTime.append(seconds)
            playbackTime.append(".")
        } else {
            playbackTime.append(seconds)
            playbackTime.append(".")
        }

        if (hundredths < 10) {
            playbackTime.append("0")
            playbackTime.append(hundredths)
        } else {
            playbackTime.append(hundredths)
        }

        return playbackTime.toString()
    }

    /**
     * Provides read methods on media db cursors, returning their value in processed form.
     */
    object CursorReader {

        /**
         * If reading the column throws, the name is taken from a path instead. The fallback never
         * reaches getRelativePath's pre-Q branch, which itself calls getDisplayName, so the two
         * cannot recurse into each other.
         */
        fun getDisplayName(context: Context, dbCursor: Cursor): String {
            try {
                return dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
            } catch (e: Exception) {
                try {
                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Takes what follows the last slash, or an empty string when there is no
                        // slash.
                        getRelativePath(context, dbCursor).substringAfterLast('/', "")
                    } else {
                        getFilePath(context, dbCursor).substringAfterLast('/', "")
                    }
                } catch (se: Exception) {
                    // Logs the fallback's message, or when it has none, a marker with the first
                    // failure's message; the method then returns an empty string.
                    Logger.info(se.message ?: "???+ error: ${e.message}")
                }
                return ""
            }
        }

        /**
         * DATE_MODIFIED holds seconds and is multiplied by 1000 to give milliseconds, like the
         * fallbacks below. Only a 0 column triggers a fallback: below Q the file's last-modified
         * time from the DATA path, from Q on the METADATA_KEY_DATE tag of the media. Any
         * exception, including a parse failure, is logged and gives 0.
         */
        fun getDateModified(context: Context, dbCursor: Cursor): Long {
            return try {
                val dateModified = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000
                if (dateModified == 0L) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // The return exits the whole method with File.lastModified, which is 0 if
                        // the file cannot be read.
                        return File(dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))).lastModified()
                    }

                    val id = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.Audio.Media._ID))
                    // The row id is appended to the external audio collection, so the id is
                    // resolved there whatever collection the cursor came from.
                    val mediaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                    Logger.verbose("mediaUri:$mediaUri")
                    val modDate: String?
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(context, mediaUri)
                        modDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
                    } catch (e: IllegalArgumentException) {
                        // An unreadable source ends the method with 0; finally still releases the
                        // retriever first.
                        return 0L
                    } finally {
                        retriever.release()
                    }
                    if (modDate == null) {
                        0L
                    } else {
                        // The tag is parsed as a compact date, a literal T and a compact time in
                        // the default locale and zone; a string in another shape makes parse
                        // throw, and the outer catch turns that into 0.
                        val mediaTimeFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault())
                        mediaTimeFormat.timeZone = TimeZone.getDefault()
                        val parsedDate = mediaTimeFormat.parse(modDate)
                        parsedDate?.time ?: 0L
                    }
                } else dateModified
            } catch (e: Exception) {
                Logger.info(e.message ?: "$e: no message")
                0L
            }
        }

        fun getDuration(context: Context, dbCursor: Cursor): Long {
            return try {
                // DURATION is in milliseconds. A 0 value is retried in order: below Q from the
                // DATA path; from Q on first from the content URI, then from the file path built
                // by getFilePath. Any exception not caught inside, such as a non-numeric tag
                // making toInt throw, is logged by the outer catch and gives 0.
                var duration = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.MediaColumns.DURATION))
                if (duration == 0L) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        val path = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(path)
                            // A missing tag gives 0 through the elvis operator.
                            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt()?.toLong() ?: 0L
                        } catch (e: IllegalArgumentException) {
                            Logger.info(e.message ?: "$e: no message")
                            duration = 0L
                        } finally {
                            retriever.release()
                        }
                    } else {
                        val id = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.MediaColumns._ID))
                        val mediaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(context, mediaUri)
                            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt()?.toLong() ?: 0L
                        } catch (e: IllegalArgumentException) {
                            duration = 0L
                        } finally {
                            retriever.release()
                        }

                        // Only reached when the content URI read also gave 0 or failed.
                        if (duration == 0L) {
                            val fileFromVolume = File(getFilePath(context, dbCursor))
                            val path = fileFromVolume.absolutePath
                            // If the file is on removable storage, it is read through a document
                            // URI. Otherwise its path goes to the retriever directly and that
                            // value is returned at once.
                            if (VolumeFileAccess.isRemovablePath(context, path)) {
                                Logger.verbose("RemovableStorage")
                                // The removable file is mapped to a document entry; if that gives
                                // no URI, duration stays 0.
                                val documentItem = VolumeFileAccess.fromFile(context, fileFromVolume)
                                val uri = documentItem?.uri
                                if (uri != null) {
                                    val documentFile = DocumentFile.fromSingleUri(context, uri)
                                    // There is no catch here, so an IllegalArgumentException from
                                    // setDataSource reaches the outer catch and the method returns
                                    // 0.
                                    duration = documentFile?.let {
                                        val retriever = MediaMetadataRetriever()
                                        try {
                                            retriever.setDataSource(context, it.uri)
                                            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                            durationMs?.toInt()?.toLong()
                                        } finally {
                                            retriever.release()
                                        }
                                    } ?: 0L
                                }
                            } else {
                                Logger.verbose("PrimaryStorage")
                                val retriever = MediaMetadataRetriever()
                                try {
                                    retriever.setDataSource(fileFromVolume.absolutePath)
                                    // Returns from the method directly; finally releases the
                                    // retriever before the value leaves.
                                    return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt()?.toLong() ?: 0L
                                } finally {
                                    retriever.release()
                                }
                            }
                        }
                    }
                }
                duration
            } catch (e: Exception) {
                Logger.info(e.message ?: "$e: no message")
                0L
            }
        }

        /**
         * From Q on the name comes straight from VOLUME_NAME. Below Q it is the uuid of the volume
         * holding the DATA path, or "external_primary" (the same string as
         * MediaStore.VOLUME_EXTERNAL_PRIMARY) when no volume or no uuid is found, and an empty
         * string if the lookup throws.
         */
        fun getVolumeName(context: Context, dbCursor: Cursor): String {
            val volName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dbCursor.getString(dbCursor.getColumnIndex(MediaStore.Audio.AudioColumns.VOLUME_NAME))
            } else {
                val path = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val file = File(path)
                try {
                    val volume = StorageVolumes.getVolumeForFile(context, file)
                    volume?.uuid ?: "external_primary"
                } catch (e: Exception) {
                    Logger.logException(e)
                    ""
                }
            }
            return volName
        }

        /**
         * Below Q the relative path is derived by stripping the volume root and the display name
         * from DATA: "/storage/emulated/0/Music/a.mp3" on volume "/storage/emulated/0" with name
         * "a.mp3" gives "Music/". No matching volume gives an empty string. Exceptions are not
         * caught here.
         */
        fun getRelativePath(context: Context, dbCursor: Cursor): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))
            } else {
                val path = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val name = getDisplayName(context, dbCursor)
                val volume = StorageVolumes.getVolumeForFile(context, File(path))
                volume?.path?.let {
                    path.removePrefix(it).removePrefix("/").removeSuffix(name)
                } ?: ""
            }
        }

        /**
         * From Q on the path is rebuilt as volume root, a slash, RELATIVE_PATH and the display
         * name, with no separator added between the last two; an unmounted volume or any exception
         * gives an empty string. Below Q the DATA column is returned as is, and a failure there is
         * not caught.
         */
        fun getFilePath(context: Context, dbCursor: Cursor): String {
            var filePath = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val volName = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.Audio.AudioColumns.VOLUME_NAME))
                    // The VOLUME_NAME value is the key for the mounted-volume lookup.
                    val mountedVolume = StorageVolumes.findMountedVolumeByUuid(context, volName)
                    filePath = mountedVolume?.let { "${it.path}/${dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))}${getDisplayName(context, dbCursor)}" }
                            ?: ""
                } catch (e: Exception) {
                    Logger.info(e.message ?: e.toString())
                    filePath = ""
                }
            } else {
                filePath = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))
            }
            return filePath
        }

        /**
         * Below Q, when the volume cannot be found or the lookup throws, the row counts as
         * primary.
         */
        fun isPrimaryVolume(context: Context, dbCursor: Cursor): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val volumeName = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.Audio.AudioColumns.VOLUME_NAME))
                volumeName == MediaStore.VOLUME_EXTERNAL_PRIMARY
            } else {
                val path = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val file = File(path)
                try {
                    val volume = StorageVolumes.getVolumeForFile(context, file)
                    volume?.isPrimary ?: true
                } catch (e: Exception) {
                    Logger.logException(e)
                    true
                }
            }
        }

        /**
         * SIZE is in bytes. Only a 0 column is rechecked: below Q with File.length, which is 0 for
         * a missing file, and from Q on with the stat size of a read-only descriptor on the audio
         * content URI, which use closes. A missing file gives 0, and any other exception is logged
         * and gives 0.
         */
        fun getFileSize(context: Context, dbCursor: Cursor): Long {
            return try {
                val size = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                if (size == 0L) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return File(dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.DATA))).length()
                    } else {
                        val id = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.MediaColumns._ID))
                        val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                        try {
                            // A null descriptor ends the method with 0.
                            val fileDesc = context.contentResolver.openFileDescriptor(uri, "r") ?: return 0L
                            fileDesc.use {
                                return it.statSize
                            }
                        } catch (e: FileNotFoundException) {
                            return 0L
                        }
                    }
                }
                size
            } catch (e: Exception) {
                Logger.info(e.message ?: "$e: no message")
                0L
            }
        }

        /**
         * Only rows whose MIME type starts with audio/ get an album art URI, built by appending
         * ALBUM_ID to the album art content path; other types give an empty string. A null MIME
         * type makes startsWith throw, and the catch also returns an empty string.
         */
        fun getAlbumArtUri(dbCursor: Cursor): String {
            return try {
                val mimeType = dbCursor.getString(dbCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
                if (mimeType.startsWith("audio/")) {
                    val albumId = dbCursor.getLong(dbCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString()
                } else ""
            } catch (e: Exception) {
                Logger.info(e.message ?: "$e: no message")
                ""
            }
        }
    }
}
