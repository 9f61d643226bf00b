/*
 * Lets the user pick the storage volume that recordings are saved to. onCreateDialog reads the
 * current UUID from the arguments. buildStorageLabels then loads the available volumes into
 * storageLocations and returns their descriptions, and findSelectedIndex maps the UUID to a row in
 * that list. The order matters: labels must be built before the index lookup, because the lookup
 * scans storageLocations. A tap sends the matching StorageVolumeInfo to the store's action
 * creator, or the primary volume if the row is past the list, and then closes the dialog.
 */
package jp.gr.java_conf.gibsonnishi.ui.setting.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import dagger.android.support.DaggerDialogFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo
import jp.gr.java_conf.gibsonnishi.ui.setting.SettingViewModel

class SaveStorageDialogFragment : DaggerDialogFragment() {

    @Inject lateinit var storeProvider: ViewModelFactory
    @Inject lateinit var resourceProvider: ResourceProvider
    lateinit var store: SettingViewModel

    // 選択中のストレージのインデックス
    private var selectedIndex: Int = 0

    // 利用可能なストレージ一覧（buildStorageLabels()時に生成）
    private var storageLocations: List<StorageVolumeInfo> = emptyList()
    /**
     * Holds the descriptions of storageLocations, index for index, so row i always describes
     * storageLocations[i].
     */
    private var labels: Array<CharSequence> = emptyArray()

    /**
     * UUID文字列から選択インデックスを特定する。
     * primary は "external_primary" という固定UUIDを使用。
     */
    private fun findSelectedIndex(selectedUuid: String): Int {
        // primary は常にインデックス0
        if (selectedUuid == RecordingSettings.EXTERNAL_PRIMARY_UUID) return 0

        // 外部ストレージ: UUID完全一致
        storageLocations.forEachIndexed { index, storage ->
            if (selectedUuid == storage.uuid) return index
        }

        // A UUID that matches no entry in storageLocations also gives row 0.
        return 0 // 見つからなければ0
    }

    /**
     * Besides returning labels, this replaces storageLocations, which both findSelectedIndex and
     * the click listener read.
     */
    private fun buildStorageLabels(): Array<CharSequence> {
        val context = requireContext()
        storageLocations = StorageVolumes.getAvailableVolumes(context)

        val results = mutableListOf<CharSequence>()

        // 各StorageVolumeのdescriptionをそのまま表示する。
        storageLocations.forEach { storage ->
            results.add(storage.description)
        }

        return results.toTypedArray()
    }

    companion object {
        /**
         * @param selectedUuid 現在選択中のストレージのUUID文字列。
         *   primary は "external_primary"、external は StorageVolumeInfo.uuid の値。
         */
        fun newInstance(selectedUuid: String): SaveStorageDialogFragment =
            SaveStorageDialogFragment().apply {
                // This uses the same key name as the sampling rate dialog, but here it holds a
                // UUID string rather than an int.
                arguments = Bundle().apply { putString("selected_item_key", selectedUuid) }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug("SaveStorageDialogFragment session_start")
        store = storeProvider.getFragmentViewModel(this, SettingViewModel::class)
        // A missing argument falls back to the primary UUID, which findSelectedIndex maps to row
        // 0.
        val selectedUuid = arguments?.getString("selected_item_key") ?: RecordingSettings.EXTERNAL_PRIMARY_UUID

        labels = buildStorageLabels()
        // This must follow buildStorageLabels, otherwise storageLocations is still empty and any
        // external UUID would resolve to 0.
        selectedIndex = findSelectedIndex(selectedUuid)

        return AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogStyle).apply {
            setTitle(R.string.save_folder_text_title)
            setSingleChoiceItems(
                labels,
                selectedIndex,
                DialogInterface.OnClickListener { _, which ->
                    if (storageLocations.size > which) {
                        // Rows come from storageLocations in the same order, so which maps
                        // directly; for example, tapping row 2 sends storageLocations[2].
                        store.actionCreator.selectStorageVolume(storageLocations[which])
                    } else {
                        // 一覧の範囲外なら primary storage に戻す
                        store.actionCreator.selectStorageVolume(
                            StorageVolumes.getPrimaryVolume(requireContext())
                        )
                    }
                    // Dismissing after either branch closes the dialog on every item tap.
                    dismiss()
                }
            )
            // The listener ignores the click, so this button only dismisses the dialog without
            // changing the stored volume.
            setNegativeButton(R.string.dialog_btn_close, SaveStorageNoOpListener)
        }.create()
    }

    override fun onDestroyView() {
        Logger.debug("SaveStorageDialogFragment session_end")
        super.onDestroyView()
    }
}
