/*
 * Works out whether recordings on the primary storage volume can be copied to a secondary volume,
 * and reports the sizes involved. observeState gathers media store summaries and space figures for
 * both volumes when the Single is subscribed. It then picks one StorageProblem through ordered
 * checks and emits everything as a StorageSizeState. That state turns the figures into display
 * text and percentages through a ResourceProvider.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.content.Context
import android.os.Build
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.entity.FileSizeEntity
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.document.SpaceInfo

@Singleton
class StorageStateProvider @Inject constructor(
    private val context: Context,
    private val mediaStoreProvider: MediaStoreAudioSource
) {

    fun observeState(): Single<StorageSizeState> {
        // All volume and media store queries run at subscribe time on the subscriber's scheduler;
        // RxJava routes an exception thrown here to onError.
        return Single.create { emitter ->
            val primaryRoot = StorageVolumes.getPrimaryVolume(context)
            val mediaStoreUsage = mediaStoreProvider.calculateSummary(primaryRoot, false)
            val secondaryRoot = StorageVolumes.getSecondaryVolume(context)
            val secondaryMediaStoreUsage =
                secondaryRoot?.let {
                    mediaStoreProvider.calculateSummary(it, false)
                } ?: FileSizeEntity.empty()
            val primarySpace = StorageSpaceUtils.getRootStorageSpace(context, primaryRoot, false)
            val secondarySpace =
                secondaryRoot?.let { StorageSpaceUtils.getRootStorageSpace(context, it, false) }
            // The first matching branch wins: an empty primary volume is reported ahead of any
            // secondary-volume problem.
            val storageProblem: StorageProblem = when {
                mediaStoreProvider.loadVolume(primaryRoot).isEmpty() -> StorageProblem.EMPTY_PRIMARY
                // From Android Q on, no access check is made; below Q a mounted secondary volume
                // must also pass hasVolumeAccess or the result is PERMISSION.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> when {
                    secondaryRoot == null ->
                        StorageProblem.UNMOUNTED_SECONDARY
                    !StorageSpaceUtils.isVolumeMounted(context, secondaryRoot) ->
                        StorageProblem.UNMOUNTED_SECONDARY
                    // The whole primary media size must fit into the secondary's available bytes.
                    // For example, 500 MB of recordings against 400 MB available gives
                    // NO_SPACE_ON_SECONDARY.
                    mediaStoreUsage.size > (secondarySpace?.availableBytes ?: 0L) ->
                        StorageProblem.NO_SPACE_ON_SECONDARY
                    else -> StorageProblem.NOTHING
                }
                else -> when {
                    secondaryRoot == null ->
                        StorageProblem.UNMOUNTED_SECONDARY
                    !StorageSpaceUtils.isVolumeMounted(context, secondaryRoot) ->
                        StorageProblem.UNMOUNTED_SECONDARY
                    !StorageAccess.hasVolumeAccess(context, secondaryRoot) ->
                        StorageProblem.PERMISSION
                    mediaStoreUsage.size > (secondarySpace?.availableBytes ?: 0L) ->
                        StorageProblem.NO_SPACE_ON_SECONDARY
                    else -> StorageProblem.NOTHING
                }
            }
            emitter.onSuccess(
                StorageSizeState(
                    mediaStoreUsage, secondaryMediaStoreUsage, primarySpace,
                    secondarySpace, storageProblem == StorageProblem.NOTHING, storageProblem
                )
            )
        }
    }

    /**
     * Each problem carries a numeric code, with -1 for NOTHING.
     */
    enum class StorageProblem(code: Int) {
        NOTHING(-1), UNMOUNTED_SECONDARY(0), PERMISSION(1), NO_SPACE_ON_SECONDARY(2), EMPTY_PRIMARY(3)
    }

    data class StorageSizeState(
        private val primary: FileSizeEntity,
        private val secondary: FileSizeEntity,
        private val primarySizeState: SpaceInfo,
        private val secondarySizeState: SpaceInfo?,
        val canCopyPrimaryToSecondary: Boolean,
        val reason: StorageProblem
    ) {
        fun primaryFreeText(resourceProvider: ResourceProvider): String =
            resourceProvider.getFormattedString(
                R.string.storage_free_message,
                MediaFormatter.formatFileSizeScaled(primarySizeState.freeBytes, 1),
                MediaFormatter.formatFileSizeScaled(primarySizeState.totalBytes, 1)
            )

        /**
         * Computes the free share of the primary volume, not the used share, rounded with rint
         * (half to even). For example, 30 free of 120 total gives 25.0, which becomes 25.
         */
        fun primaryUsagePercent(): Int =
            Math.rint((primarySizeState.freeBytes.toFloat() / primarySizeState.totalBytes.toFloat() * 100).toDouble()).toFloat().toInt()

        fun getSecondaryAvailableBytes(): Long =
            secondarySizeState?.availableBytes ?: 0L

        /**
         * Falls back to zero for both free and total when there is no secondary volume, so the
         * same message layout is always shown.
         */
        fun secondaryFreeText(resourceProvider: ResourceProvider): String =
            if (secondarySizeState != null) {
                resourceProvider.getFormattedString(
                    R.string.storage_free_message,
                    MediaFormatter.formatFileSizeScaled(secondarySizeState.freeBytes, 1),
                    MediaFormatter.formatFileSizeScaled(secondarySizeState.totalBytes, 1)
                )
            } else {
                resourceProvider.getFormattedString(
                    R.string.storage_free_message,
                    MediaFormatter.formatFileSize(0L),
                    MediaFormatter.formatFileSize(0L)
                )
            }

        /**
         * Uses the same free-over-total formula as the primary; it returns 0 when there is no
         * secondary volume.
         */
        fun secondaryUsagePercent(): Int =
            if (secondarySizeState != null) {
                Math.rint((secondarySizeState.freeBytes.toFloat() / secondarySizeState.totalBytes.toFloat() * 100).toDouble()).toFloat().toInt()
            } else {
                0
            }

        /**
         * Shows available bytes, the figure the copy-space check uses, which can differ from the
         * free bytes in secondaryFreeText.
         */
        fun transferUsableSpaceText(
            resourceProvider: ResourceProvider
        ): String =
            resourceProvider.getFormattedString(
                R.string.transfer_usable_space_text,
                MediaFormatter.formatFileSize(getSecondaryAvailableBytes())
            )

        /**
         * Fills in the number of recordings on the primary volume and their total size.
         */
        fun primaryTransferInfoText(resourceProvider: ResourceProvider): String =
            resourceProvider.getFormattedString(
                R.string.transfer_internal_info_text,
                primary.count,
                MediaFormatter.formatFileSize(primary.size)
            )

        fun secondaryTransferInfoText(resourceProvider: ResourceProvider): String =
            resourceProvider.getFormattedString(
                R.string.transfer_sd_info_text,
                secondary.count,
                MediaFormatter.formatFileSize(secondary.size)
            )
    }
}
