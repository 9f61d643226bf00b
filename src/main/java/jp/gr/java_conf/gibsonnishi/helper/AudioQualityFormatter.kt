/*
 * Turns a recording's bit depth, channel count and sample rate into localized labels through
 * ResourceProvider, and converts the same values to and from zero-based indices. The private
 * formatters and formatSampleRate each map a supported value to a string resource and return an
 * empty string for any other value. describeEntity joins those labels with the WAV format text and
 * the entity's volume description. The index pairs use different fallbacks, so an unknown value
 * does not always survive a round trip.
 */
package jp.gr.java_conf.gibsonnishi.helper

import androidx.annotation.StringRes
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

object AudioQualityFormatter {

    private fun formatBitDepth(resourceProvider: ResourceProvider, bitDepth: Int): String {
        @StringRes
        val id = when (bitDepth) {
            8    -> R.string.category_quality_pcm_bit_8
            16   -> R.string.category_quality_pcm_bit_16
            else -> return ""
        }
        return resourceProvider.getString(id)
    }

    private fun formatChannels(resourceProvider: ResourceProvider, channel: Int): String {
        @StringRes
        val id = when (channel) {
            1    -> R.string.category_quality_channel_mono
            2    -> R.string.category_quality_channel_stereo
            else -> return ""
        }
        return resourceProvider.getString(id)
    }

    /**
     * Example: a mono, 44,100 Hz, 16-bit entity gives the WAV text, a space and the mono label,
     * then the 44,100, 16-bit and volume labels on separate lines. An unsupported value leaves its
     * line empty, but the newlines stay.
     */
    fun describeEntity(resourceProvider: ResourceProvider, entity: RecordingEntity): String {
        return WavFormat.description +
                " " +
                formatChannels(resourceProvider, entity.channel) +
                "\n" +
                formatSampleRate(resourceProvider, entity.sampleRate) +
                "\n" +
                formatBitDepth(resourceProvider, entity.bitDepth) +
                "\n" +
                entity.volume.description
    }

    fun formatSampleRate(resourceProvider: ResourceProvider, sampleRate: Int): String {
        @StringRes
        val id = when (sampleRate) {
            48_000 -> R.string.category_quality_sample_rate_48000
            44_100 -> R.string.category_quality_sample_rate_44100
            22_050 -> R.string.category_quality_sample_rate_22050
            16_000 -> R.string.category_quality_sample_rate_16000
            11_025 -> R.string.category_quality_sample_rate_11025
            8_000  -> R.string.category_quality_sample_rate_8000
            else   -> return ""
        }
        return resourceProvider.getString(id)
    }

    /**
     * Any value other than 8 maps to 1, so 24 becomes index 1 and comes back from indexToBitDepth
     * as 16.
     */
    fun bitDepthToIndex(bitDepth: Int) = if (bitDepth == 8) 0 else 1

    fun channelsToIndex(channel: Int) = when (channel) {
        1    -> 0
        2    -> 1
        else -> 0
    }

    /**
     * Unknown rates fall back to index 4, which is 44,100 Hz, while indexToSampleRate falls back
     * to 8,000 Hz for an unknown index.
     */
    fun sampleRateToIndex(sampleRate: Int) = when (sampleRate) {
        8_000  -> 0
        11_025 -> 1
        16_000 -> 2
        22_050 -> 3
        44_100 -> 4
        48_000 -> 5
        else   -> 4
    }

    fun indexToBitDepth(index: Int) = if (index == 0) 8 else 16

    fun indexToChannels(index: Int) = when (index) {
        0    -> 1
        1    -> 2
        else -> 1
    }

    fun indexToSampleRate(index: Int) = when (index) {
        0    -> 8_000
        1    -> 11_025
        2    -> 16_000
        3    -> 22_050
        4    -> 44_100
        5    -> 48_000
        else -> 8_000
    }
}
