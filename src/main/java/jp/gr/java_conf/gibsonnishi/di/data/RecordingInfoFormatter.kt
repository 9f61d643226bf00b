/*
 * Produces the text that shows how long recording can continue and how much storage remains under
 * the current settings. getInfoText reads the free bytes for the entity's volume. estimateDuration
 * turns those bytes and the entity's bitrate into seconds, and buildInfoText joins a header with
 * the formatted duration and size. Storage is queried on every call, so the text reflects free
 * space at that moment.
 */
package jp.gr.java_conf.gibsonnishi.di.data

import android.content.Context
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.StorageSpaceUtils
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RecordingInfoFormatter @Inject constructor(
        private val context: Context
) {

    /**
     * ビットレートシミュレーションに基づいて推定録音継続時間を計算する
     *
     * @param byteRatePerSecond 1秒あたりのバイトレート
     * @param availableBytes 残りのストレージスペース
     * @return 秒単位の推定継続時間
     */
    private fun estimateDuration(byteRatePerSecond: Float, availableBytes: Long): Long {
        // Zero or negative free space returns 0 seconds before any division is done.
        if (0L >= availableBytes) return 0L
        // The result is kilobytes divided by the rate, times 8, truncated toward zero. For
        // example, 1000 kB at a rate of 256 gives 1000 / 256 * 8 = 31.25, which becomes 31
        // seconds.
        val kBytesAvailable = MediaFormatter.toKilobytes(availableBytes)
        // Calculate duration: (Available KB) / (rate) * 8
        val estimatedDurationSec = (kBytesAvailable / byteRatePerSecond * 8).toLong()
        // A negative rate makes the quotient negative, and that case is reported as -1.
        return if (estimatedDurationSec < 0L) -1L else estimatedDurationSec
    }

    /**
     * 指定されたミリ秒を「00d 00:00:00」形式でフォーマットします
     *
     * @param durationMs フォーマットする継続時間（ミリ秒）
     * @return 継続時間の書式化された文字列表現
     */
    private fun formatDuration(durationMs: Long): String {
        val stringBuilder = StringBuilder()

        // Each unit is the remainder left after the larger unit. For example, 90061000 ms is 1
        // day, 1 hour, 1 minute and 1 second, which gives "01d 01:01:01".
        val days = TimeUnit.MILLISECONDS.toDays(durationMs)
        val hours = TimeUnit.MILLISECONDS.toHours(durationMs) % 24L
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60L
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60L

        // Values under 10 get a leading zero so each field has at least two digits; a day count of
        // 100 or more prints three digits.
        if (days < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(days).append("d ")

        if (hours < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(hours).append(":")

        if (minutes < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(minutes).append(":")

        if (seconds < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(seconds)

        return stringBuilder.toString()
    }

    /**
     * 推定可能時間と利用可能な領域の情報を含むフォーマットされたテキストを構築する
     *
     * @param context アプリケーションコンテキスト
     * @param availableTimeSeconds 録音可能時間（秒）
     * @param availableSpaceBytes バイト単位の利用可能ストレージスペース
     * @return 録音時間と空き容量情報を含むフォーマットされた文字列
     */
    private fun buildInfoText(context: Context, availableTimeSeconds: Long, availableSpaceBytes: Long): String {
        val stringBuilder = StringBuilder()
        // The format argument is an empty string, so the resource's placeholder is filled with
        // nothing.
        stringBuilder.append(context.getString(R.string.time_information_text, ""))

        stringBuilder.append("\n-")
        // The estimate is in seconds, while formatDuration expects milliseconds.
        stringBuilder.append(formatDuration(availableTimeSeconds * 1000))

        stringBuilder.append("\n-")
        stringBuilder.append(MediaFormatter.formatFileSize(availableSpaceBytes))

        return stringBuilder.toString()
    }

    /**
     * 録音およびフォーマットオプションに基づいて、録音時間と空き容量のフォーマット済み情報テキストを生成します
     *
     * @param entity 既存の設定
     * @return 録音推定情報を含むフォーマットされた文字列
     */
    fun getInfoText(entity: RecordingEntity): String {
        val volume = entity.volume
        val byteRate = entity.bitrate
        val remainingSpace : Long =
                StorageSpaceUtils.getRootStorageSpace(context, volume, true).availableBytes

        // Seconds, as returned by estimateDuration.
        val estimatedRecordingTimeSec = estimateDuration(byteRate.toFloat(), remainingSpace)
        return buildInfoText(context, estimatedRecordingTimeSec, remainingSpace)
    }
}
