package jp.gr.java_conf.gibsonnishi.stubs

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

/**
 * Stand-in for the device's parts that Robolectric lacks: the primary storage and an SD card
 * (mounted, with free space), the MediaStore provider and a microphone that hears a 440 Hz tone.
 * The start and the tests call [install] before the app starts.
 */
object Host {
    const val SD_UUID = "1234-ABCD"
    lateinit var primary: File
    lateinit var sdCard: File

    /** Registers both volumes with [blocks] free blocks each (StatFs blocks are 4 KiB). */
    fun install(blocks: Int = 1_000_000) {
        val context = RuntimeEnvironment.getApplication()
        primary = Environment.getExternalStorageDirectory().apply { mkdirs() }
        sdCard = ShadowEnvironment.addExternalDir("sdcard1").apply { mkdirs() }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageState(sdCard, Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageRemovable(sdCard, true)
        val user = Process.myUserHandle()
        val storage = shadowOf(context.getSystemService(StorageManager::class.java))
        storage.resetStorageVolumeList()
        storage.addStorageVolume(StorageVolumeBuilder("emulated;0", primary, "Internal shared storage", user, Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build())
        storage.addStorageVolume(StorageVolumeBuilder("public:179,1", sdCard, "SD card", user, Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid(SD_UUID).build())
        setFreeBlocks(primary, blocks)
        setFreeBlocks(sdCard, blocks)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        ShadowAudioRecord.setSourceProvider { Microphone(it.sampleRate * it.channelCount) }
    }

    /**
     * Does what Android does when an app binds [service]: creates it and hands its binder to
     * whoever binds to it.
     */
    fun <T : Service> bindService(service: Class<T>, action: String): T {
        val context = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(service, Intent(action)).create()
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, service),
                controller.get().onBind(Intent(action)))
        return controller.get()
    }

    fun setFreeBlocks(volume: File, blocks: Int) = ShadowStatFs.registerStats(volume, 2_000_000, blocks, blocks)

    /** A microphone that hears a tone, its reads taking as long as the sound they give. */
    class Microphone(private val samplesPerSecond: Int) : ShadowAudioRecord.AudioRecordSource {
        private var sample = 0L

        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            Thread.sleep(1000L * sizeInShorts / samplesPerSecond)
            for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * sample++ / samplesPerSecond)).toInt().toShort()
            return sizeInShorts
        }

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            val shorts = ShortArray(sizeInBytes / 2)
            readInShortArray(shorts, 0, shorts.size, isBlocking)
            shorts.forEachIndexed { i, s ->
                audioData[offsetInBytes + 2 * i] = s.toByte()
                audioData[offsetInBytes + 2 * i + 1] = (s.toInt() shr 8).toByte()
            }
            return shorts.size * 2
        }
    }
}
