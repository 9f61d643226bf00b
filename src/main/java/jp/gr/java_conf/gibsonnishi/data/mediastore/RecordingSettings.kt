/*
 * Keeps the recording settings in the "RecordingSetting" preferences file and publishes them as
 * RecordingEntity values: channel, sample rate and bit depth stored as indexes, plus the save
 * volume's UUID. A BehaviorProcessor seeded in init with the stored settings gives each new
 * subscriber of settingsStream the latest entity. Each setter writes its preference and then
 * pushes a freshly built entity. The class also creates save directories through
 * SaveDirectoryManager and reports whether the chosen or secondary volume is mounted and
 * accessible.
 */
package jp.gr.java_conf.gibsonnishi.data.mediastore

import android.app.Application
import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.core.SaveDirectoryManager
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.helper.AudioQualityFormatter
import jp.gr.java_conf.gibsonnishi.helper.PermissionLists
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.helper.WavFormat
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.permission.PermissionHelper
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.storage.document.StorageVolumeInfo

@Singleton
class RecordingSettings @Inject constructor(
    private val application: Application,
    private val saveDirectoryManager: SaveDirectoryManager) {

    private val settingsProcessor: FlowableProcessor<RecordingEntity>
    val settingsStream: Flowable<RecordingEntity>

    init {
        val initialValue = buildEntity()
        // toSerialized lets setters called from different threads emit safely; buildEntity can run
        // here because preferences is a getter and needs no field set up first.
        settingsProcessor = BehaviorProcessor.createDefault(initialValue).toSerialized()
        settingsStream = settingsProcessor
    }

    /**
     * Wraps the preferences file anew on each access, so every Preference below is also recreated
     * on each read.
     */
    private val preferences: RxSharedPreferences
        get() {
        return RxSharedPreferences.create(application.getSharedPreferences(SETTING_KEY, Context.MODE_PRIVATE))
    }

    // ステレオ・モノラル
    private val channelSetting: Preference<Int>
        get() = preferences.getInteger(SETTING_CHANNEL, DEFAULT_CHANNEL)

    // サンプリング周波数
    val sampleRateSetting: Preference<Int>
        get() = preferences.getInteger(SETTING_SAMPLE_RATE, DEFAULT_SAMPLE_RATE)

    // ビットの深さ
    private val bitDepthSetting: Preference<Int>
        get() = preferences.getInteger(SETTING_BIT_DEPTH, DEFAULT_BIT_DEPTH)

    // 保存先ストレージの UUID
    val saveStorageUuidSetting: Preference<String>
    get() = preferences.getString(SETTING_SAVE_STORAGE_UUID, DEFAULT_SAVE_STORAGE_UUID)

    /**
     * Maps the three creation results to a boolean: only Created gives true, and each case is
     * logged.
     */
    fun ensureInternalDirectory(): Boolean {
        return when (saveDirectoryManager.createInternalDirectory()) {
            SaveDirectoryManager.StorageCreateResult.Created -> {
                Logger.verbose("created internal save directory")
                true
            }
            SaveDirectoryManager.StorageCreateResult.PermissionError -> {
                Logger.verbose("permission error, internal save directory")
                false
            }
            SaveDirectoryManager.StorageCreateResult.Failed -> {
                Logger.verbose("missing internal save directory")
                false
            }
        }
    }

    /**
     * Same mapping as ensureInternalDirectory, for a directory on the given removable volume.
     */
    fun ensureRemovableDirectory(storageVolume: StorageVolumeInfo): Boolean {
        return when (saveDirectoryManager.createRemovableSaveDirectory(storageVolume)) {
            SaveDirectoryManager.StorageCreateResult.Created -> {
                Logger.verbose("created removable save directory")
                return true
            }
            SaveDirectoryManager.StorageCreateResult.PermissionError -> {
                Logger.verbose("permission error, removable save directory")
                return false
            }
            SaveDirectoryManager.StorageCreateResult.Failed -> {
                Logger.verbose("missing removable save directory")
                return false
            }
        }
    }

    /**
     * Converts the stored indexes to real values through AudioQualityFormatter; an unknown UUID
     * falls back to the primary volume here without changing the stored setting.
     */
    fun buildEntity(): RecordingEntity {
        val channel = AudioQualityFormatter.indexToChannels(channelSetting.get())
        val sampleRate =
            AudioQualityFormatter.indexToSampleRate(sampleRateSetting.get())
        val bitDepth =
            AudioQualityFormatter.indexToBitDepth(bitDepthSetting.get())
        // Integer division; e.g. 2 channels, 44100 Hz and 16 bits give 1411200 / 1000 = 1411.
        val quality = channel * sampleRate * bitDepth / 1000
        // The non-null assertion relies on the preference default, which is the primary UUID.
        val storageUuid = saveStorageUuidSetting.get()!!
        val volume = StorageVolumes.getVolumeByUuid(application, storageUuid)
        val saveVolume = volume ?: StorageVolumes.getPrimaryVolume(application)
        val saveDirectory = saveDirectoryManager.getRelativePath()
        return RecordingEntity(
            1,
            sampleRate,
            channel,
            bitDepth,
            MediaRecorder.AudioSource.DEFAULT,
            quality,
            saveDirectory,
            saveVolume,
            WavFormat.wavMimeType)
    }

    /**
     * 録音ファイルの保存先名を取得する。
     * @return 録音ファイル保存先の表示名
     */
    fun getSaveStoragePath(): String {
        val uuid = saveStorageUuidSetting.get()!!
        val volume = StorageVolumes.getVolumeByUuid(application, uuid)
        return if (volume != null) {
            // The result is the volume description and its save directory on two lines.
            volume.description + "\n" +
                    saveDirectoryManager.getDirectoryForVolume(volume)
        } else {
            // 保存先のボリュームが見つからなければプライマリに戻す
            val primaryVolume =
                StorageVolumes.getPrimaryVolume(application)
            // Side effect: a missing volume resets the stored UUID to the primary one, which also
            // emits a new entity on settingsStream.
            setSaveStorageUuid(EXTERNAL_PRIMARY_UUID)
            primaryVolume.description + "\n" +
                    saveDirectoryManager.getDirectoryForVolume(primaryVolume)
        }
    }

    fun isSaveDirectoryWritable(): Boolean {
        return StorageSpaceUtils.isVolumeMounted(application, buildEntity()
            .volume)
    }

    fun isSaveStorageAccessible(): Boolean {
        // The primary volume needs the storage runtime permissions, and any other volume needs
        // granted volume access; each buildEntity call here reads every preference again.
        return if (buildEntity().isPrimaryVolume) {
             PermissionHelper.areAllGranted(application,
                 PermissionLists.storagePermissions)
        } else {
            StorageAccess.hasVolumeAccess(application, buildEntity().volume)
        }
    }

    /**
     * False when no secondary volume exists, otherwise its mount state.
     */
    fun isSecondaryVolumeMounted(): Boolean {
        val volume = StorageVolumes.getSecondaryVolume(application)
        return if (volume != null) {
            StorageSpaceUtils.isVolumeMounted(application, volume)
        } else {
            false
        }
    }

    fun isSecondaryVolumeWritable(): Boolean {
        val volume = StorageVolumes.getSecondaryVolume(application)
        return if (volume != null) {
            Logger.verbose("SDK_INT:${Build.VERSION.SDK_INT}")
            StorageAccess.hasVolumeAccess(application, volume)
        } else {
            false
        }
    }

    /**
     * Each setter writes one preference and emits a rebuilt entity, so one call emits four
     * intermediate entities before the given entity itself, and subscribers see the passed entity
     * last. The volume's UUID is stored unless the volume is primary or its UUID is null; in
     * either case the primary UUID is stored.
     */
    fun applyEntity(entity: RecordingEntity) {
        setSampleRate(AudioQualityFormatter.sampleRateToIndex(entity.sampleRate))
        setChannel(AudioQualityFormatter.channelsToIndex(entity.channel))
        setBitDepth(AudioQualityFormatter.bitDepthToIndex(entity.bitDepth))
        setSaveStorageUuid(
            if (entity.isPrimaryVolume) EXTERNAL_PRIMARY_UUID
                               else entity.volume.uuid ?: EXTERNAL_PRIMARY_UUID
        )
        // The caller's entity is emitted as is, not rebuilt from the stored preferences.
        settingsProcessor.onNext(entity)
    }

    /**
     * 録音設定のビット数を設定する
     *
     * @param bitDepth 録音設定のビット数のインデックス
     */
    private fun setBitDepth(bitDepth: Int) {
        // The bit depth and channel setters are private, so these values change only through
        // applyEntity.
        bitDepthSetting.set(bitDepth)
        settingsProcessor.onNext(buildEntity())
    }

    /**
     * 録音設定のチャンネル数を設定する
     *
     * @param channel 録音設定のチャンネル数のインデックス
     */
    private fun setChannel(channel: Int) {
        channelSetting.set(channel)
        settingsProcessor.onNext(buildEntity())
    }

    /**
     * 録音設定のサンプリングレートを設定する
     *
     * @param sampleRate 録音設定のサンプリング周波数のインデックス
     */
    fun setSampleRate(sampleRate: Int) {
        sampleRateSetting.set(sampleRate)
        settingsProcessor.onNext(buildEntity())
    }

    /**
     * 録音ファイルの保存先を設定する
     *
     * @param uuid 保存先メディアのUUID
     */
    fun setSaveStorageUuid(uuid: String) {
        saveStorageUuidSetting.set(uuid)
        settingsProcessor.onNext(buildEntity())
    }

    companion object {

        const val SETTING_KEY = "RecordingSetting"
        const val SETTING_CHANNEL = "channel"
        const val SETTING_SAMPLE_RATE = "sample_rate"
        const val SETTING_BIT_DEPTH = "bit_depth"
        const val SETTING_SAVE_STORAGE_UUID = "save_storage_uuid"

        /**
         * Stored in place of a real UUID to mean the primary volume; it is also the default.
         */
        const val EXTERNAL_PRIMARY_UUID = "external_primary"

        /**
         * These defaults are indexes for AudioQualityFormatter, not channel counts, rates or bit
         * depths.
         */
        const val DEFAULT_CHANNEL = 0
        const val DEFAULT_SAMPLE_RATE = 4
        const val DEFAULT_BIT_DEPTH = 1
        const val DEFAULT_SAVE_STORAGE_UUID = EXTERNAL_PRIMARY_UUID
    }
}
