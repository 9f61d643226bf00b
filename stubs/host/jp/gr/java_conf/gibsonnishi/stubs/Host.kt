package jp.gr.java_conf.gibsonnishi.stubs

import android.app.Activity
import android.app.Service
import android.content.ContentUris
import android.content.ComponentName
import android.content.Intent
import android.media.AudioFormat
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StorageVolumeBuilder
import android.media.AudioRecord
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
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
    lateinit var mediaStore: MediaStoreProvider

    /** Registers both volumes with [blocks] free blocks each (StatFs blocks are 4 KiB). */
    fun install(blocks: Int = 1_000_000) {
        val context = RuntimeEnvironment.getApplication()
        primary = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // Robolectric keeps this folder from test to test: each start gets an empty card.
        sdCard = ShadowEnvironment.addExternalDir("sdcard1").apply { deleteRecursively(); mkdirs() }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageState(sdCard, Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageRemovable(sdCard, true)
        val user = Process.myUserHandle()
        val storage = shadowOf(context.getSystemService(StorageManager::class.java))
        storage.resetStorageVolumeList()
        storage.addStorageVolume(StorageVolumeBuilder("emulated;0", primary, "Internal shared storage", user, Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build())
        storage.addStorageVolume(StorageVolumeBuilder("public:179,1", sdCard, "SD card", user, Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsRemovable(true).setFsUuid(SD_UUID).build())
        setFreeBlocks(primary, blocks)
        setFreeBlocks(sdCard, blocks)
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Robolectric asks for the source on every read: one microphone serves each AudioRecord.
        val microphones = Collections.synchronizedMap(WeakHashMap<AudioRecord, Microphone>())
        ShadowAudioRecord.setSourceProvider { microphones.getOrPut(it) { Microphone(it.sampleRate * it.channelCount, it.audioFormat == AudioFormat.ENCODING_PCM_8BIT) } }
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

    /**
     * The system's screen that a RecoverableSecurityException's action opens: the user allows the
     * [activity]'s last request, or not, and the screen hands the answer back as Android does, to
     * [to] when the activity was recreated (turned) meanwhile.
     */
    fun answerMediaConsent(activity: Activity, allow: Boolean, to: Activity = activity) {
        val request = shadowOf(activity).lastIntentSenderRequest
        val item = shadowOf((request.intentSender as RoboIntentSender).pendingIntent).savedIntent.data!!
        if (allow) mediaStore.allowed += ContentUris.parseId(item)
        shadowOf(to).callOnActivityResult(request.requestCode, if (allow) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /**
     * Total blocks are fixed at 2,000,000 and available blocks equal free ones. A real `StatFs`
     * reports the volume's own size and counts reserved blocks as free but not available.
     */
    fun setFreeBlocks(volume: File, blocks: Int) = ShadowStatFs.registerStats(volume, 2_000_000, blocks, blocks)

    /** Takes the SD card out: from then on the device lists the primary volume only. */
    fun ejectSdCard() {
        // Only the volume list and the card's state change, and the card's folder stays readable
        // at its path. On Android a removed card's files can no longer be reached and the system
        // broadcasts `ACTION_MEDIA_REMOVED`; neither happens here.
        val storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)
        val kept = storage.storageVolumes.filter { it.isPrimary }
        shadowOf(storage).resetStorageVolumeList()
        kept.forEach { shadowOf(storage).addStorageVolume(it) }
        ShadowEnvironment.setExternalStorageState(sdCard, Environment.MEDIA_REMOVED)
    }

    /**
     * A microphone that hears a tone, its reads taking as long as the sound they give; byte reads
     * give 16-bit little-endian samples, or unsigned 8-bit ones when [eightBit].
     */
    class Microphone(private val samplesPerSecond: Int, private val eightBit: Boolean) : ShadowAudioRecord.AudioRecordSource {
        private var sample = 0L
        private val started = System.nanoTime()

        /**
         * `isBlocking` is ignored: every read fills the whole request and waits until its sound is
         * due. A real `AudioRecord` read in `READ_NON_BLOCKING` mode returns at once with what
         * data it has.
         */
        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * sample++ / samplesPerSecond)).toInt().toShort()
            // Returns when the sound given so far has been heard, from the first read on.
            val ahead = started + sample * 1_000_000_000L / samplesPerSecond - System.nanoTime()
            if (ahead > 0) Thread.sleep(ahead / 1_000_000, (ahead % 1_000_000).toInt())
            return sizeInShorts
        }

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            val shorts = ShortArray(if (eightBit) sizeInBytes else sizeInBytes / 2)
            readInShortArray(shorts, 0, shorts.size, isBlocking)
            shorts.forEachIndexed { i, s ->
                if (eightBit) {
                    audioData[offsetInBytes + i] = ((s.toInt() shr 8) + 128).toByte()
                } else {
                    audioData[offsetInBytes + 2 * i] = s.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (s.toInt() shr 8).toByte()
                }
            }
            return if (eightBit) shorts.size else shorts.size * 2
        }
    }
}
