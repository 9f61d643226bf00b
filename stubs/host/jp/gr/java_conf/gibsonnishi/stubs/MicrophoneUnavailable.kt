/*
 * Only native setup and the minimum buffer size are replaced, and every other AudioRecord call
 * keeps Robolectric's behaviour.
 */
package jp.gr.java_conf.gibsonnishi.stubs

import android.media.AudioRecord
import android.os.Parcel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for a device whose microphone can't be opened (held by another app, or none): the sizes
 * are answered, but every AudioRecord's native setup fails as Android reports it, so the record
 * stays uninitialized. A test turns it on with @Config(shadows = [MicrophoneUnavailable::class]).
 */
@Implements(AudioRecord::class)
class MicrophoneUnavailable {
    @Implementation
    protected fun native_setup(audioRecord: Any?, attributes: Any?, sampleRate: IntArray?, channelMask: Int, channelIndexMask: Int,
            audioFormat: Int, bufferSize: Int, session: IntArray?, attributionSource: Parcel?, nativeRecord: Long,
            maxSharedAudioHistoryMs: Int, halInputFlags: Int): Int = -20 // AUDIORECORD_ERROR_SETUP_NATIVEINITFAILED

    companion object {
        @JvmStatic
        @Implementation
        fun native_get_min_buff_size(sampleRate: Int, channelCount: Int, audioFormat: Int): Int = 2 * channelCount * (sampleRate / 4)
    }
}
