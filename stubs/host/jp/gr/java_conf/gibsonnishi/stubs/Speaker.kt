/*
 * played() advances a play clock only while the track plays, capped at what was written.
 * native_write_native_bytes uses it to limit each write to the frames free in the buffer.
 */
package jp.gr.java_conf.gibsonnishi.stubs

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import kotlin.math.min

/**
 * Stand-in for the device's speaker: Robolectric's AudioTrack takes any amount of sound at once and
 * counts it played, so a player reaches the end of a recording at once. Here a track plays its
 * sound in (Robolectric's) time while playing, and a write takes only what its buffer has room for,
 * as on a device. Registered in robolectric.properties.
 */
@Implements(AudioTrack::class)
class Speaker : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var written = 0L
    private var playingMillis = 0L
    private var last = 0L

    private val frameSize get() = track.channelCount * when (track.audioFormat) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_32BIT -> 4
        AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
        else -> 2
    }

    /** Frames played so far: the time spent playing, but no more than was written. */
    private fun played(): Long {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playingMillis += now - last
        last = now
        playingMillis = min(playingMillis, written * 1000 / track.sampleRate)
        return playingMillis * track.sampleRate / 1000
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = played().toInt()

    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, offset: Int, size: Int, format: Int, isBlocking: Boolean): Int {
        val room = (track.bufferSizeInFrames - (written - played())) * frameSize
        val count = super.native_write_native_bytes(buffer, offset, min(size.toLong(), room).toInt(), format, isBlocking)
        if (count > 0) written += count / frameSize
        return count
    }
}
