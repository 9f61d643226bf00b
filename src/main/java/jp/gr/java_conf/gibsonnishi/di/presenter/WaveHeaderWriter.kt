/*
 * Builds the 44-byte PCM WAV header and writes it at the start of a FileChannel.
 * writeInitialHeader() builds the format fields from the recording's channel count, sample rate
 * and bit depth, stores them in formatChunk and writes the header with a file size of 0.
 * updateHeader() later reuses that stored chunk and rewrites the header with sizes taken from the
 * channel's current size, so it only has an effect after some writeInitialHeader() call on this
 * singleton.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.log.Logger

@Singleton
class WaveHeaderWriter @Inject constructor() {

    /**
     * Empty until writeHeader runs; updateHeader checks for its 14-byte length to tell whether a
     * header was written.
     */
    private var formatChunk: ByteArray = byteArrayOf()

    private fun buildRiffSize(fileSize: Long): ByteArray {
        // リトルエンディアンのByteBuffer生成
        val buffer = ByteBuffer.allocate(4)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size excludes the first 8 bytes; e.g. a 1044-byte file gives 1036.
        buffer.putInt((fileSize - 8).toInt())
        return buffer.array()
    }

    private fun buildFormatChunk(channel: Int, sampleRate: Int, bitDepth: Int): ByteArray {
        // Example: 2 channels, 44100 Hz, 16 bits give 2 bytes per sample, byte rate 2*44100*2 =
        // 176400 and block align 4; the 14 bytes are channels(2), rate(4), byte rate(4), block
        // align(2), bits(2).
        val bytePerSample = bitDepth / 8

        // リトルエンディアンのByteBuffer生成
        val buffer = ByteBuffer.allocate(14)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.putShort(channel.toShort())
        buffer.putInt(sampleRate)
        buffer.putInt(channel * sampleRate * bytePerSample)
        buffer.putShort((bytePerSample * channel).toShort())
        buffer.putShort(bitDepth.toShort())
        return buffer.array()
    }

    private fun buildDataSize(fileSize: Long): ByteArray {
        // リトルエンディアンのByteBuffer生成
        val buffer = ByteBuffer.allocate(4)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        // Data size is everything after the 44-byte header; e.g. 1044 gives 1000. With fileSize 0
        // both size fields hold negative values until updateHeader rewrites them.
        buffer.putInt((fileSize - 44).toInt())
        return buffer.array()
    }

    private fun writeHeader(recordingEntity: RecordingEntity, channel: FileChannel, fileSize: Long) {

        formatChunk = buildFormatChunk(recordingEntity.channel, recordingEntity.sampleRate, recordingEntity.bitDepth)

        val buffer = ByteBuffer.allocate(44)
        buffer.put(riffTag)
        buffer.put(buildRiffSize(fileSize))
        buffer.put(waveTag)
        buffer.put(fmtTag)
        buffer.put(fmtChunkSize)
        buffer.put(pcmFormat)
        buffer.put(formatChunk)
        buffer.put(dataTag)
        buffer.put(buildDataSize(fileSize))

        // Writing 44 bytes from position 0 leaves the channel at 44, where later audio writes
        // land.
        channel.position(0L)
        channel.write(ByteBuffer.wrap(buffer.array()))
        Logger.verbose("position:" + channel.position() + " size:" + channel.size())
    }

    @Throws(IOException::class)
    fun writeInitialHeader(recordingEntity: RecordingEntity, fileChannel: FileChannel) {
        writeHeader(recordingEntity, fileChannel, 0L)
    }

    /**
     * Calls on this instance run one at a time, so position and write cannot interleave; the
     * header is rebuilt from formatChunk rather than from an entity.
     */
    @Synchronized
    @Throws(IOException::class)
    fun updateHeader(fileChannel: FileChannel) {
        if (formatChunk.size != 14) {
            //フォーマットチャンクが書き込まれていない場合はヘッダを更新しない
            return
        }
        val fileSize = fileChannel.size()

        val buffer = ByteBuffer.allocate(44)
        buffer.put(riffTag)
        buffer.put(buildRiffSize(fileSize))
        buffer.put(waveTag)
        buffer.put(fmtTag)
        buffer.put(fmtChunkSize)
        buffer.put(pcmFormat)
        buffer.put(formatChunk)
        buffer.put(dataTag)
        buffer.put(buildDataSize(fileSize))

        // The position ends at 44, not at the file's end; RecordingFileWriter closes the channel
        // right after this call.
        fileChannel.position(0L)
        fileChannel.write(ByteBuffer.wrap(buffer.array()))
    }

    /**
     * Fixed header pieces in the order writeHeader puts them: tags, format chunk length and format
     * code, with multi-byte values little-endian.
     */
    companion object {
        private val riffTag = byteArrayOf(0x52, 0x49, 0x46, 0x46)
        private val waveTag = byteArrayOf(0x57, 0x41, 0x56, 0x45)
        private val fmtTag = byteArrayOf(0x66, 0x6d, 0x74, 0x20)
        private val dataTag = byteArrayOf(0x64, 0x61, 0x74, 0x61)

        private val fmtChunkSize = byteArrayOf(0x10, 0x00, 0x00, 0x00)
        private val pcmFormat = byteArrayOf(0x01, 0x00)
    }

}
