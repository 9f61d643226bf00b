/*
 * Formats a millisecond duration as minutes:seconds.centiseconds, padding each field to two
 * digits; minutes may grow past two digits.
 */
package jp.gr.java_conf.gibsonnishi.core

import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TimeFormatter @Inject constructor(){
    fun formatDuration(durationMills : Long) : String {
        if (durationMills == 0L) {
            return "00:00.00"
        }

        val sb = StringBuilder()
        val min = TimeUnit.MILLISECONDS.toMinutes(durationMills)
        val sec = TimeUnit.MILLISECONDS.toSeconds(durationMills) % 60

        // remove seconds from duration
        val durationMil = durationMills % 1000 // 1秒未満 milliseconds
        // The sub-second remainder is truncated to hundredths. For example, 125678 ms gives 678
        // ms, then 67; with 2 minutes and 5 seconds, the result is "02:05.67".
        val centiSec = durationMil / 10 // 10ミリ秒単位 centi-seconds

        // Minutes are not wrapped at 60, so 75 minutes prints as "75:00.00".
        if(min < 10) {
            sb.append("0")
            sb.append(min)
            sb.append(":")
        } else {
            sb.append(min)
            sb.append(":")
        }

        if (sec < 10) {
            sb.append("0")
            sb.append(sec)
            sb.append(".")
        } else {
            sb.append(sec)
            sb.append(".")
        }

        if (centiSec < 10) {
            sb.append("0")
            sb.append(centiSec)
        } else {
            sb.append(centiSec)
        }

        return sb.toString()
    }
}
