/*
 * Opens an AudioRecord from saved recording settings, retrying with smaller and smaller buffers
 * until the recorder initializes. createRecord returns the open recorder wrapped with the minimum
 * buffer size, or null on failure. canRecord uses it as a probe and releases the recorder at once.
 */
package jp.gr.java_conf.gibsonnishi.di.data

import android.media.AudioFormat.CHANNEL_IN_MONO
import android.media.AudioFormat.CHANNEL_IN_STEREO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioFormat.ENCODING_PCM_8BIT
import android.media.AudioRecord
import jp.gr.java_conf.gibsonnishi.entity.AudioRecordEntity
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.log.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RecordCreator @Inject constructor() {

    fun createRecord(entity: RecordingEntity): AudioRecordEntity? {

        // 設定値を代入
        val channel = if (entity.channel == 1) CHANNEL_IN_MONO else CHANNEL_IN_STEREO
        // Any channel count other than 1 is treated as stereo, and any bit depth other than 16 as
        // 8-bit.
        val encode = if (entity.bitDepth == 16) ENCODING_PCM_16BIT else ENCODING_PCM_8BIT
        var audioRecord: AudioRecord? = null
        var minBuffSize = 0

        try {
            // バッファサイズを取得
            minBuffSize = AudioRecord.getMinBufferSize(entity.sampleRate, channel, encode)

            var retryNum = 80
            while (retryNum > 0) {
                // Halving before each attempt gives buffers of 40, 20, 10, 5, 2 and 1 times the
                // minimum size.
                retryNum /= 2

                // A recorder that initialized on the previous pass ends the loop here, after
                // retryNum has already been halved.
                if (audioRecord != null) {
                    break
                }

                try {
                    audioRecord = AudioRecord(
                            entity.audioSource,
                            entity.sampleRate,
                            channel,
                            encode,
                            minBuffSize * retryNum)
                } catch (e: Exception) {
                    Logger.infoWithThrowable("error:", e)
                    // A constructor exception abandons every remaining retry instead of trying a
                    // smaller buffer.
                    return null
                }

                if (audioRecord.state != AudioRecord.STATE_INITIALIZED
                        && audioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
                    // An uninitialized recorder is released and cleared, so the next pass builds a
                    // new one with half the buffer.
                    audioRecord.release()
                    Logger.verbose("un release")
                    audioRecord = null
                }
            }

            if (audioRecord != null && audioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
                Logger.verbose("STATE_UNINITIALIZED")
                return null
            }

        } catch (e: Exception) {
            Logger.infoWithThrowable("", e)
            return null
        }

        // The entity carries the minimum buffer size, not the multiplied size the recorder was
        // opened with. The caller owns the returned recorder and must release it.
        return audioRecord?.let { AudioRecordEntity(it, minBuffSize) }
    }

    fun canRecord(entity: RecordingEntity): Boolean {
        val audioRecordEntity = createRecord(entity)
        val audioRecord = audioRecordEntity?.audioRecord
        // Releasing here keeps the probe from holding the capture device open.
        audioRecord?.release()
        return audioRecordEntity != null
    }
}
