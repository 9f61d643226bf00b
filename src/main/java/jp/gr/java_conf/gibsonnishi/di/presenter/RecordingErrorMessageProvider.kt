/*
 * Turns the integer codes from RecordingController into strings from resources. Most codes map to
 * a fixed string. For -71 it picks the secondary or primary volume depending on whether the
 * current settings name a removable one, then chooses a message from that volume's state code,
 * with a free-space check as the fallback. -1 gets the unknown message tagged -101, and any
 * unlisted code gets it tagged -100.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter

import android.media.AudioRecord
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes

@Singleton
class RecordingErrorMessageProvider @Inject constructor(
    private val resourceProvider: ResourceProvider,
    private val recordingSettingRepository: RecordingSettings
) {
    /**
     * Available bytes are queried anew on every read, for the volume in the current settings. For
     * example, 4096 bytes gives the stop-empty message and 4097 gives the write-io message.
     */
    private val storageErrorMessage: String
        get() {
            val s = StorageSpaceUtils.getRootStorageSpace(resourceProvider.context,
                    recordingSettingRepository.buildEntity().volume, true).availableBytes
            return if (s <= 4096L) {
                resourceProvider.getString(R.string.message_error_storage_stop_empty)
            } else {
                resourceProvider.getString(R.string.error_message_write_io)
            }
        }

    /**
     * The settings are built anew on each call, so the -71 branch uses the volume chosen in the
     * settings at that moment.
     */
    fun getErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            -8 -> resourceProvider.getString(R.string.error_message_audio_record_create)
            -9 -> resourceProvider.getString(R.string.error_message_record_file_create)
            -7 -> resourceProvider.getString(R.string.error_message_already_running)
            // The AudioRecord constants match the negative read results that the controller
            // forwards unchanged.
            AudioRecord.ERROR_BAD_VALUE -> resourceProvider.getString(R.string.error_message_bad_value)
            AudioRecord.ERROR_INVALID_OPERATION -> resourceProvider.getString(R.string.error_message_invalid_operation)
            -4 -> resourceProvider.getString(R.string.error_message_encode_failed)
            -5 -> resourceProvider.getString(R.string.error_message_encode_flush)
            -6 -> resourceProvider.getString(R.string.error_message_4gb_limit)
            -10 -> resourceProvider.getString(R.string.message_error_external_storage)
            -72 -> resourceProvider.getString(R.string.error_message_write_null)
            // write failed: derive the message from the state of the storage volume
            -71 -> if (recordingSettingRepository.buildEntity().isRemovableVolume) {
                // A missing volume gives the write-io message. Unlisted state codes fall through
                // to storageErrorMessage, which measures the volume from the settings and not
                // secondaryVS.
                val secondaryVS = StorageVolumes.getSecondaryVolume(resourceProvider.context)
                if (secondaryVS != null) {
                    when (StorageSpaceUtils.getVolumeStateCode(secondaryVS)) {
                        2001 -> resourceProvider.getString(R.string.message_error_storage_stop_empty)
                        1002 -> resourceProvider.getString(R.string.message_error_external_storage)
                        1003 -> resourceProvider.getString(R.string.error_message_storage_unmounted)
                        else -> storageErrorMessage
                    }
                } else {
                    resourceProvider.getString(R.string.error_message_write_io)
                }
            } else {
                // Works the same way as the removable branch, but on the primary volume.
                val primaryVS = StorageVolumes.getPrimaryVolume(resourceProvider.context)
                if (primaryVS != null) {
                    when (StorageSpaceUtils.getVolumeStateCode(primaryVS)) {
                        2001 -> resourceProvider.getString(R.string.message_error_storage_stop_empty)
                        1002 -> resourceProvider.getString(R.string.message_error_external_storage)
                        1003 -> resourceProvider.getString(R.string.error_message_storage_unmounted)
                        else -> storageErrorMessage
                    }
                } else {
                    resourceProvider.getString(R.string.error_message_write_io)
                }

            }
            -1 -> resourceProvider.getString(R.string.error_message_unknown) + " -101"
            else -> resourceProvider.getString(R.string.error_message_unknown) + " -100"
        }
    }
}
