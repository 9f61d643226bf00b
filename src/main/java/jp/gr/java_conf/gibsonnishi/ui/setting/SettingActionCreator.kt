/*
 * Turns settings-screen events into actions. fetchSettingMenu builds the menu rows from the
 * recording settings and sends them to the dispatcher, and a tap on a row opens the matching
 * dialog or screen. The list is dispatched twice: first with the fixed rows, then again once the
 * legacy storage check finishes on an IO thread, possibly with a legacy-files row added. The row
 * ids set in fetchSettingMenu must match the cases in onSettingSelected. Every storage choice ends
 * up as a saved UUID in RecordingSettings, and the code falls back to the primary UUID when the
 * chosen volume is missing, unmounted or unusable.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.legacymove.LegacyMover
import jp.gr.java_conf.gibsonnishi.entity.SettingEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.helper.AudioQualityFormatter
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesActivity
import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SaveStorageDialogFragment
import jp.gr.java_conf.gibsonnishi.ui.setting.dialog.SamplingRateDialogFragment
import jp.gr.java_conf.gibsonnishi.ui.transfer.MediaTransferActivity

class SettingActionCreator @Inject
constructor(
        private val dispatcher: SettingDispatcher,
        private val resourceProvider: ResourceProvider,
        private val recordingSettingRepository: RecordingSettings,
        private val legacyDataUseCase: LegacyMover,
        private val legacyMediaRepository: FileStorage
) {

    // Asks the system for access to a removable volume. When the saved volume is primary, it
    // targets the secondary volume; otherwise it targets the saved one. It does nothing below
    // Lollipop, on Android 10 and later while the app still runs with legacy external storage, or
    // when no target volume exists. The result comes back to the activity's onActivityResult with
    // request code 100.
    private fun openVolumePicker(activity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy()) {
            return
        }

        val settingEntity = recordingSettingRepository.buildEntity()
        val currentVolume = if (settingEntity.volume.isPrimary)
            StorageVolumes.getSecondaryVolume(activity)
         else
            settingEntity.volume

        Logger.verbose("volume:$currentVolume")
        // With no secondary volume to target, the picker is not opened and the setting stays as it
        // is.
        currentVolume ?: return

        val intent = StorageAccess.createStorageAccessIntent(activity, currentVolume)
        activity.startActivityForResult(intent, 100)
    }

    private fun openLegacyFiles(activity: FragmentActivity) {
        activity.startActivity(Intent(activity, LegacyFilesActivity::class.java))
    }

    // A failure to launch is caught and only printed, so a tap on row 3 can do nothing visible.
    private fun openMediaTransfer(activity: AppCompatActivity) {
        try {
            activity.startActivity(Intent(activity, MediaTransferActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSamplingRateDialog(activity: FragmentActivity, selected: Int) {
        val tag = "SamplingRateDialogFragment"
        val dialogFragment = SamplingRateDialogFragment.newInstance(selected)
        dialogFragment.showDialogFromManager(activity.supportFragmentManager, tag)
    }

    // With only one available volume there is nothing to choose, so no dialog opens and the
    // setting is forced to the primary UUID; it is written only if it differs. Otherwise the
    // dialog opens only for a mounted volume that matches selectedUuid. An unknown or unmounted
    // UUID is reset to primary instead.
    private fun showSaveStorageDialog(activity: FragmentActivity, selectedUuid: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        if (StorageVolumes.getAvailableVolumes(activity).size == 1) {
            if (recordingSettingRepository.saveStorageUuidSetting.get() != RecordingSettings.EXTERNAL_PRIMARY_UUID) {
                recordingSettingRepository.setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)
            }
            return
        }

        val storageVolume = StorageVolumes.getVolumeByUuid(activity, selectedUuid)
        if (storageVolume != null) {
            if (StorageSpaceUtils.isVolumeMounted(activity, storageVolume)) {
                val tag = "SaveStorageDialogFragment"
                val dialogFragment = SaveStorageDialogFragment.newInstance(selectedUuid)
                dialogFragment.showDialogFromManager(activity.supportFragmentManager, tag)
            } else {
                recordingSettingRepository.setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)
            }
        } else {
            recordingSettingRepository.setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)
        }
    }

    // Checks a saved removable-storage choice in a fixed order. If the directory is not writable,
    // the card is treated as unmounted and the setting resets to primary. If storage access is
    // missing, the volume picker opens so the user can grant it, and the setting is left
    // unchanged. If the removable save directory cannot be ensured, the internal directory is
    // created and the setting resets to primary. A primary setting only ensures the internal
    // directory.
    fun checkRemovableStorage(activity: AppCompatActivity) {
        Logger.verbose("checkRemovableStorageAndDirectory")
        val settingEntity = recordingSettingRepository.buildEntity()
        if (settingEntity.isRemovableVolume) {
            // check saved setting is removable mode
            Logger.verbose("isRemovable")
            if (recordingSettingRepository.isSaveDirectoryWritable()) {
                if (recordingSettingRepository.isSaveStorageAccessible()) {
                    if (recordingSettingRepository.ensureRemovableDirectory(settingEntity.volume)) {
                        Logger.verbose("no problem!, using removable.")
                    } else {
                        // something wrong happened
                        Logger.verbose("missing removable save directory")
                        // The internal directory is prepared before the UUID switches, so the
                        // fallback location exists once primary is selected.
                        recordingSettingRepository.ensureInternalDirectory()
                        setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)
                    }
                } else {
                    Logger.verbose("no permission")
                    openVolumePicker(activity)
                }
            } else {
                Logger.verbose("unmounted sdcard")
                setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)
            }
        } else {
            // primary sd card setting
            Logger.verbose("isPrimary")
            recordingSettingRepository.ensureInternalDirectory()
        }
    }

    // Delegates to LegacyMover; the view model turns that mover's result stream into user
    // messages.
    fun clearLegacyData() {
        legacyDataUseCase.clearResult()
    }

    // Rows get ids 0, 2, 3, 4 and 5, with separators between them; no row uses id 1. The tag is
    // only logged.
    fun fetchSettingMenu(tag: String) {
        Logger.verbose("fetchSettingMenu:$tag")
        val menuList = mutableListOf<SettingEntity>()

        // The stored sample-rate setting goes through indexToSampleRate before formatting, while
        // onSettingSelected passes the raw stored value to the dialog.
        val sampleRateText = AudioQualityFormatter.formatSampleRate(resourceProvider,
                AudioQualityFormatter.indexToSampleRate(recordingSettingRepository.sampleRateSetting.get()))
        menuList.add(SettingEntity.create(0) {
            setText(resourceProvider.getString(R.string.category_quality_sample_rate))
            setDetail(sampleRateText)
            setIconImageId(R.drawable.ic_graphic_eq_black_24dp)
        })
        menuList.add(SettingEntity.createSeparator())

        menuList.add(SettingEntity.create(2) {
            setText(resourceProvider.getString(R.string.save_folder_text_title))
            setDetail(recordingSettingRepository.getSaveStoragePath())
            setSettingValue(0)
            setIconImageId(R.drawable.ic_save_black_24dp)
        })
        menuList.add(SettingEntity.createSeparator())

        // Items 3 and 4 are listed only when a secondary volume (SD card) is mounted.
        if (recordingSettingRepository.isSecondaryVolumeMounted()) {
            menuList.add(SettingEntity.create(3) {
                setText(resourceProvider.getString(R.string.save_move_folder_text_sd))
            })
            menuList.add(SettingEntity.createSeparator())
            menuList.add(SettingEntity.create(4) {
                setText(resourceProvider.getString(R.string.sdcard_write_permission))
                setDetail(if (recordingSettingRepository.isSecondaryVolumeWritable()) resourceProvider.getString(R.string.sdcard_write_permission_allowed) else resourceProvider.getString(R.string.sdcard_write_permission_not_allowed))
                setIconImageId(-1)
            })
        }

        // The first dispatch shows the fixed rows at once, without waiting for the legacy storage
        // check.
        dispatcher.dispatch(SettingItemList(menuList))

        // isLegacyStorage runs on an IO thread and its callbacks run on the main thread. The
        // callbacks append to the same menuList that was handed to the first dispatch. On error
        // the list is dispatched again unchanged. On true, a separator and row 5 are appended
        // before the dispatch.
        legacyMediaRepository.isLegacyStorage().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).let {
            it.subscribeBy(onError = {
                Logger.logException(it)
                dispatcher.dispatch(SettingItemList(menuList))
            }, onSuccess = { result ->
                if (result) {
                    menuList.add(SettingEntity.createSeparator())
                    menuList.add(SettingEntity.create(5) {
                        setText(resourceProvider.getString(R.string.legacy_files_setting_title))
                        setDetail(resourceProvider.getString(R.string.legacy_files_setting_message))
                        setIconImageId(R.drawable.ic_error_black_24dp)
                    })
                }
                dispatcher.dispatch(SettingItemList(menuList))
            })
        }
    }

    fun onSettingSelected(activity: AppCompatActivity, id: Int) {
        // Cases 0, 2, 3, 4 and 5 match the ids in fetchSettingMenu. Any other id, including
        // 1, does nothing.
        when (id) {
            // Rows 0 and 2 pass the currently stored value to their dialogs as the preselected
            // choice.
            0 -> showSamplingRateDialog(activity, recordingSettingRepository.sampleRateSetting.get())
            2 -> showSaveStorageDialog(activity, recordingSettingRepository.saveStorageUuidSetting.get())
            3 -> openMediaTransfer(activity)
            4 -> openVolumePicker(activity)
            5 -> openLegacyFiles(activity)
        }
    }

    fun showSnackbar(root: View, message: String) {
        Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
    }

    fun setSamplingRate(sampleRate: Int) {
        recordingSettingRepository.setSampleRate(sampleRate)
    }

    // An empty UUID is ignored, so the stored setting is not overwritten.
    fun setSaveStorageUuid(uuid: String) {
        if (uuid.isNotEmpty()) {
            recordingSettingRepository.setSaveStorageUuid(uuid)
        }
    }

    // A primary volume always maps to EXTERNAL_PRIMARY_UUID rather than its own uuid. A
    // non-primary volume whose uuid is null leaves the setting unchanged.
    fun selectStorageVolume(storageVolume: StorageVolumeInfo) {
        if (storageVolume.isPrimary) {
            recordingSettingRepository.setSaveStorageUuid(RecordingSettings.EXTERNAL_PRIMARY_UUID)
        } else {
            storageVolume.uuid?.let {
                recordingSettingRepository.setSaveStorageUuid(it)
            }
        }
    }

}
