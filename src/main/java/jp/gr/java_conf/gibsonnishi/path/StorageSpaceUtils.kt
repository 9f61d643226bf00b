/*
 * Reports total, available, free and used byte counts for a storage volume and checks whether a
 * volume is mounted. getStorageSpace chooses the source: removable volumes use StatFs on API 29+
 * and below 26, or fstatvfs on a SAF directory descriptor on API 26–28. Other volumes use
 * StorageStatsManager on API 26+ unless useStatfs is set, and StatFs otherwise. Most failures end
 * in an all-zero SpaceInfo, and byte figures of 4096 or less are reported as zero.
 */
package jp.gr.java_conf.gibsonnishi.path

import android.app.usage.StorageStatsManager
import android.content.Context
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.system.Os
import androidx.annotation.RequiresApi
import jp.gr.java_conf.gibsonnishi.storage.document.SpaceInfo
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.saf.SafFileManager

object StorageSpaceUtils {
    @RequiresApi(26)
    private fun queryStorageStatsApi26(context: Context, volume: StorageVolumeInfo): SpaceInfo {
        val storageStatsManager = context.getSystemService(StorageStatsManager::class.java) as StorageStatsManager
        return if (!volume.isPrimary) {
            SpaceInfo(0, 0, 0, 0, 0)
        } else try {
            val totalSize =
                storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
            val totalAvailableSize =
                storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
            if (totalSize <= 0) {
                statFsSpace(volume)
            } else {
                val spaceInfo = statFsSpace(volume)
                SpaceInfo(
                    spaceInfo.blockSize,
                    totalSize,
                    spaceInfo.availableBytes,
                    totalAvailableSize,
                    totalSize - totalAvailableSize
                )
            }
        } catch (e: Exception) {
            statFsSpace(volume)
        }
    }

    private fun statFsSpace(volume: StorageVolumeInfo): SpaceInfo {
        // Only mounted or read-only mounted volumes are queried; any other state yields zeros
        // without touching the path.
        if (volume.state != Environment.MEDIA_MOUNTED && volume.state != Environment.MEDIA_MOUNTED_READ_ONLY) {
            return SpaceInfo(0, 0, 0, 0, 0)
        }
        return try {
            val fs = StatFs(volume.path)
            val blockSize: Long
            val totalSize: Long
            val availableSize: Long
            val freeSize: Long
            // Below API 18, the Int getters are multiplied by a Long block size, so the products
            // are computed as Long.
            if (SDK_INT >= 18) {
                blockSize = fs.blockSizeLong
                totalSize = blockSize * fs.blockCountLong
                availableSize = blockSize * fs.availableBlocksLong
                freeSize = blockSize * fs.freeBlocksLong
            } else {
                blockSize = fs.blockSize.toLong()
                totalSize = blockSize * fs.blockCount
                availableSize = blockSize * fs.availableBlocks
                freeSize = blockSize * fs.freeBlocks
            }
            // Each figure of 4096 or less is zeroed before used space is derived from the zeroed
            // values. For example, with 4096 free bytes, free becomes 0 and used equals total. A
            // 4096-byte block size is also reported as 0.
            SpaceInfo(
                if (blockSize <= 4096) 0L else blockSize,
                if (totalSize <= 4096) 0L else totalSize,
                if (availableSize <= 4096) 0L else availableSize,
                if (freeSize <= 4096) 0L else freeSize,
                (if (totalSize <= 4096) 0L else totalSize) - if (freeSize <= 4096) 0L else freeSize
            )
        } catch (e: Exception) {
            SpaceInfo(0, 0, 0, 0, 0)
        }
    }

    fun getStorageSpace(
        context: Context,
        storageVolume: StorageVolumeInfo,
        relativePath: String,
        useStatfs: Boolean
    ): SpaceInfo {
        if (storageVolume.isRemovable) {
            // useStatfs is ignored for volumes reached through SAF
            return if (SDK_INT >= 29) {
                statFsSpace(storageVolume)
            } else if (SDK_INT >= 26) {
                // The SAF directory for relativePath is opened read-only and fstatvfs is run on
                // its descriptor. A missing directory or null descriptor yields zeros. `use`
                // closes the descriptor even on the early returns inside the block.
                try {
                    val file: Uri = SafFileManager.findDirectory(context, storageVolume, relativePath)
                        ?: return SpaceInfo(0, 0, 0, 0, 0)
                    context.getContentResolver().openFileDescriptor(file, "r")
                        .use { pfd ->
                            if (pfd == null) {
                                return SpaceInfo(0, 0, 0, 0, 0)
                            }
                            val stat = Os.fstatvfs(pfd.getFileDescriptor())
                            val bsize = stat.f_bsize
                            val totalBytes = stat.f_blocks * bsize
                            val availableBytes = stat.f_bavail * bsize
                            val freeBytes = stat.f_bfree * bsize
                            return SpaceInfo(
                                if (bsize <= 4096) 0L else bsize,
                                if (totalBytes <= 4096) 0L else totalBytes,
                                if (availableBytes <= 4096) 0L else availableBytes,
                                if (freeBytes <= 4096) 0L else freeBytes,
                                (if (totalBytes <= 4096) 0L else totalBytes) - if (freeBytes <= 4096) 0L else freeBytes
                            )
                        }
                } catch (e: Exception) {
                    SpaceInfo(0, 0, 0, 0, 0)
                }
            } else {
                statFsSpace(storageVolume)
            }
        }
        // Non-removable volumes reach this line, and useStatfs decides between StorageStatsManager
        // and StatFs.
        return if (SDK_INT >= 26 && !useStatfs) {
            queryStorageStatsApi26(context, storageVolume)
        } else {
            statFsSpace(storageVolume)
        }
    }

    fun getRootStorageSpace(
        context: Context,
        storageVolume: StorageVolumeInfo,
        useStatfs: Boolean
    ): SpaceInfo {
        val rootPathRelative = ""
        // An empty relative path makes the SAF lookup target the volume root.
        return getStorageSpace(context, storageVolume, rootPathRelative, useStatfs)
    }

    fun getVolumeStateCode(storageVolume: StorageVolumeInfo): Int {
        // Any state other than the four listed maps to 1004.
        return when (storageVolume.state) {
            Environment.MEDIA_UNKNOWN -> -1
            Environment.MEDIA_MOUNTED -> 1001
            Environment.MEDIA_MOUNTED_READ_ONLY -> 1002
            Environment.MEDIA_UNMOUNTED -> 1003
            else -> 1004
        }
    }

    fun isVolumeMounted(context: Context, storageVolume: StorageVolumeInfo): Boolean {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false. A non-primary volume
        // without a uuid also returns false.
        return if (storageVolume.isPrimary) {
            StorageVolumes.getPrimaryVolume(context)
                .state == Environment.MEDIA_MOUNTED
        } else {
            val uuid: String = storageVolume.uuid ?: return false
            StorageVolumes.findMountedVolumeByUuid(context, uuid)
                ?.state == Environment.MEDIA_MOUNTED
        }
    }

    /**
     * Forces the StatFs path, which removable volumes use anyway. For example, 10,000 available
     * and 5,000 needed leaves 5,000, so the result is true.
     */
    fun isSpaceAvailable(
        context: Context,
        storageVolume: StorageVolumeInfo,
        spaceNeeded: Long
    ): Boolean {
        // True when more than 4096 bytes would remain after spaceNeeded bytes are used
        return getRootStorageSpace(
            context,
            storageVolume,
            true
        ).availableBytes - spaceNeeded > 4096
    }
}
