/*
 * Tracks byte and file-count progress for a move and forwards every change to an optional
 * MoveCallback; subclasses supply move() from LegacyMoveCondition. Totals are set by
 * computeTotalSize or computeTotalSizeEntities, which both clear the old total first. Moved bytes
 * grow through addMovedBytes, and getPercent combines the two counters into a percentage. Both
 * counters are AtomicLong, so concurrent additions do not lose increments, and each change is
 * pushed to the callback.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

import android.app.RecoverableSecurityException
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import jp.gr.java_conf.gibsonnishi.data.repository.exception.DeleteRecoverableSecurityException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.EditRecoverableSecurityException
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.path.VolumeFileAccess

abstract class BaseMover : LegacyMoveCondition {

    /**
     * Cumulative bytes reported through addMovedBytes; cleared only by resetMovedBytes and reset.
     */
    private var movedBytes = AtomicLong()
    /**
     * Sum of the sizes to move; each compute method sets it back to zero before adding.
     */
    private var totalBytes: AtomicLong = AtomicLong()

    /**
     * Receives every progress notification; when null, the notify and reset methods still update
     * state but report nothing.
     */
    var callback: MoveCallback? = null

    interface MoveCallback {
        fun onRecoverable(recoverable: EditRecoverableSecurityException)

        fun onName(name: String)

        fun onCount(count: Int)

        fun onPercent(percent: Int)
        fun onTotalBytes(totalBytes: Long)
        fun onMovedBytes(movedBytes: Long)
    }

    /**
     * Adds totalMovedBytes on top of the stored moved count, divides by the total and truncates;
     * e.g. 50 stored plus 25 passed over a 300-byte total gives 25. Returns 0 when no total is
     * set, so nothing divides by zero.
     */
    fun getPercent(totalMovedBytes: Long): Int {
        return if (totalBytes.get() == 0L) {
            0
        } else {
            ((movedBytes.toFloat() + totalMovedBytes) / totalBytes.get() * 100).toInt()
        }
    }

    fun notifyCount(count: Int) {
        callback?.onCount(count)
    }

    /**
     * Counts only entries that are regular files accepted by WavFormat; directories and other
     * formats are skipped.
     */
    fun countFiles(files: List<File>) {
        val totalCount = files.filter {
            it.isFile && WavFormat.isWav(it)
        }.size
        callback?.onCount(totalCount)
    }

    /**
     * Replaces any earlier total. When isPrimaryVolumePath is false, the size comes from a document
     * lookup, and a failed lookup adds nothing.
     */
    fun computeTotalSize(context: Context, files: List<File>) {
        resetTotalBytes()
        files.forEach { file ->
        if (file.isFile && WavFormat.isWav(file)) {
            val isOnPrimaryVolume = VolumeFileAccess.isPrimaryVolumePath(context, file.absolutePath)
            if (!isOnPrimaryVolume) {
                VolumeFileAccess.fromFile(context, file)?.let { documentItem ->
                    DocumentFile.fromSingleUri(context, documentItem.uri)?.let {
                        totalBytes.addAndGet(it.length())
                    }
                }
            } else {
                totalBytes.addAndGet(file.length())
            }
        }
        }
    }

    /**
     * Sums the size each entity carries, with no format or existence check, after clearing the old
     * total.
     */
    fun computeTotalSizeEntities(files: List<MediaEntity>) {
        resetTotalBytes()
        files.forEach {
            totalBytes.addAndGet(it.size)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun notifyRecoverableDelete(
        entity: MediaEntity,
        e: RecoverableSecurityException,
    ) {
        Logger.verbose("deleteRecoverable")
        callback?.onRecoverable(DeleteRecoverableSecurityException(entity, e))
    }

    /**
     * Takes the second available volume and lowercases its uuid with the default locale; gives an
     * empty string when fewer than two volumes are listed or that volume has no uuid.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun getSecondaryVolumeName(context: Context): String {
        return StorageVolumes.getAvailableVolumes(context).run {
            if (size > 1) {
                this[1].uuid?.lowercase(Locale.getDefault()) ?: ""
            } else ""
        }
    }

    fun resetMovedBytes() {
        movedBytes.set(0)
        callback?.onMovedBytes(0L)
    }

    /**
     * Clears the name, both counters and the percentage, notifying the callback of each in that
     * order.
     */
    fun reset() {
        notifyName("")
        resetMovedBytes()
        resetTotalBytes()
        notifyPercent(0)
    }

    fun resetTotalBytes() {
        totalBytes.set(0)
        callback?.onTotalBytes(0L)
    }

    fun logTotalSize() {
        Logger.debug("totalMoveFileSize:${MediaFormatter.formatFileSize(totalBytes.get())}")
    }

    /**
     * The callback gets the running total, not the increment passed in.
     */
    fun addMovedBytes(size: Long) {
        val total = movedBytes.addAndGet(size)
        callback?.onMovedBytes(total)
    }

    fun notifyName(name: String) {
        callback?.onName(name)
    }

    fun notifyPercent(percent: Int) {
        callback?.onPercent(percent)
    }

    /**
     * Always the primary external MediaStore volume, whatever volumes are present.
     */
    @get:RequiresApi(Build.VERSION_CODES.Q)
    val volumeName: String
        get() = MediaStore.VOLUME_EXTERNAL_PRIMARY
}
