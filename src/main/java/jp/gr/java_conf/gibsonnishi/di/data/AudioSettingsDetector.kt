/*
 * Finds the first audio capture configuration the device accepts by opening throwaway AudioRecord
 * instances, then saves it as the recording settings. detectSettings tries sample rates from
 * highest to lowest, then 16-bit before 8-bit, then mono before stereo, so the earliest
 * combination that initializes wins. The winning values are turned into a channel count and a bit
 * depth and written through the RecordingSettings repository. detectAsync wraps this search in a
 * Single that reports whether anything was found.
 */
package jp.gr.java_conf.gibsonnishi.di.data

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import io.reactivex.Single
import jp.gr.java_conf.gibsonnishi.data.mediastore.RecordingSettings
import jp.gr.java_conf.gibsonnishi.log.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AudioSettingsDetector @Inject constructor(
        private val recordingSettingRepository: RecordingSettings
) {

    /**
     * 現在のデバイスで推奨されるオーディオ設定を自動検出する
     */
    private fun detectSettings(): Boolean {
        // The loops are inline forEach calls, so the return true below exits detectSettings itself
        // at the first success, while return@forEach only skips to the next channel configuration.
        // Example: if 44100 Hz 16-bit mono fails but 44100 Hz 16-bit stereo initializes, the saved
        // settings are 44100 Hz, 2 channels and 16 bits, and lower rates are never tried.
        getSampleRates().forEach { sampleRate ->
            getEncodingFormats().forEach { encoding ->
                getChannelConfigs().forEach { channelConfig ->
                    try {
                        logAttempt("try", sampleRate, encoding, channelConfig)
                        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding)
                        // Only ERROR_BAD_VALUE skips the combination here; any other return value
                        // is used as the buffer size.
                        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                            Logger.verbose("next try")
                            return@forEach
                        }

                        var testRecorder: AudioRecord? = null
                        try {
                            testRecorder = AudioRecord(
                                    MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfig, encoding, bufferSize
                            )

                            // Constructing an AudioRecord does not throw for every unsupported
                            // combination, so this state check is what decides success.
                            if (testRecorder.state == AudioRecord.STATE_INITIALIZED) {
                                // < 推奨設定を発見
                                val recordingEntity = recordingSettingRepository.buildEntity()
                                recordingEntity.sampleRate = sampleRate
                                recordingEntity.channel = toChannelCount(channelConfig)
                                recordingEntity.bitDepth = toBitsPerSample(encoding)
                                recordingSettingRepository.applyEntity(recordingEntity)
                                logAttempt("Decide", sampleRate, encoding, channelConfig)
                                return true
                            }
                        } catch (setupError: Exception) {
                            setupError.printStackTrace()
                        } finally {
                            // This also runs on the success path, so the test recorder is released
                            // before true is returned and is never kept open.
                            testRecorder?.release()
                        }
                        Logger.verbose("next try")
                    } catch (e: Exception) {
                        Logger.infoWithThrowable("$sampleRate" + "Exception, keep trying.", e)
                    }
                }
            }
        }
        // Reached only when every combination was skipped, failed to initialize or threw.
        return false
    }

    /**
     * デバイス互換性を検出するためにテストするチャンネル設定
     */
    private fun getChannelConfigs(): IntArray {
        return intArrayOf(AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO)
    }

    /**
     * デバイス互換性を検出するためにテストするオーディオエンコーディング形式
     */
    private fun getEncodingFormats(): IntArray {
        return intArrayOf(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT)
    }

    /**
     * デバイス互換性を検出するためにテストするサンプリングレート
     */
    private fun getSampleRates(): IntArray {
        return intArrayOf(44100, 22050, 16000, 11025, 8000)
    }

    /**
     * デバッグログ用のオーディオ設定試行を記録する
     */
    private fun logAttempt(type: String, sampleRate: Int, encoding: Int, channelConfig: Int) {
        Logger.verbose("$type $sampleRate" + "Hz, bits: ${encodingName(encoding)}, channel: ${channelName(channelConfig)}")
    }

    /**
     * 推奨されるオーディオ設定を検出するSingleを返します
     *
     * @return 設定が見つかった場合にtrueを通知するSingle
     */
    fun detectAsync(): Single<Boolean> {
        // The search runs on whichever thread subscribes. Exceptions inside detectSettings are
        // caught there, so the Single normally emits true or false rather than an error.
        return Single.create<Boolean> { singleEmitter ->
            val result = detectSettings()
            singleEmitter.onSuccess(result)
        }
    }

    /**
     * PCMのエンコーディング定数をビット深度に変換する
     */
    private fun toBitsPerSample(encoding: Int): Int = when (encoding) {
        // Any encoding other than the two tested ones falls back to 16 bits.
        AudioFormat.ENCODING_PCM_8BIT -> 8
        AudioFormat.ENCODING_PCM_16BIT -> 16
        else -> 16
    }

    /**
     * AudioFormatチャンネル定数をチャンネル数に変換します
     */
    private fun toChannelCount(channelConfig: Int): Int = when (channelConfig) {
        // Any configuration other than stereo counts as one channel.
        AudioFormat.CHANNEL_IN_MONO -> 1
        AudioFormat.CHANNEL_IN_STEREO -> 2
        else -> 1
    }

    /**
     * チャンネル名を返す
     */
    private fun channelName(source: Int) = when (source) {
        AudioFormat.CHANNEL_IN_STEREO -> "Stereo"
        AudioFormat.CHANNEL_IN_MONO -> "Mono"
        else -> "Error Argument!"
    }

    /**
     * エンコーディング名を返す
     */
    private fun encodingName(encoding: Int) = when (encoding) {
        AudioFormat.ENCODING_PCM_16BIT -> "PCM 16Bit"
        AudioFormat.ENCODING_PCM_8BIT -> "PCM 8Bit"
        else -> "Error Argument!"
    }
}
