/*
 * Decides whether to show a rating prompt from persisted startup statistics: the days since a
 * stored start time, and a capped launch count. Every updateRatingState call counts as one launch.
 * It also restarts the statistics when the app's version code has risen, and it returns ineligible
 * at once if the user opted out. shouldShowRating runs that update itself, so each query also
 * increments the launch count.
 */
package jp.gr.java_conf.gibsonnishi.core

import android.content.Context
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.data.mediastore.StartupPreferences
import jp.gr.java_conf.gibsonnishi.helper.AppVersion
import jp.gr.java_conf.gibsonnishi.log.Logger

@Singleton
class RatingPromptManager @Inject constructor(
    private val context: Context,
    private val timeElapsedRepository: StartupPreferences
){
    private var ratingEligible = false


    private fun daysBetween(now: Long, previous: Long): Int {
        val MILLIS_OF_A_DAY = (1000 * 60 * 60 * 24).toLong()

        // The division truncates, so 47 hours elapsed gives 1 day; a clock set backwards yields
        // -1.
        val elapsed = now - previous
        return when {
            elapsed < 0 -> -1
            else -> (elapsed / MILLIS_OF_A_DAY).toInt()
        }
    }

    fun updateRatingState() {
        if (refreshInstallTime()) {
            timeElapsedRepository.reset()
        }

        // opt out チェック
        val optOut = timeElapsedRepository.isOptedOut()
        if (optOut) {
            Logger.verbose("opt out")
            ratingEligible = false
            return
        }

        // 日数更新
        val elapsedDays = updateElapsedDays()

        // 評価ダイアログ条件となるstartup loaunchカウントの更新
        val startupCount = incrementStartUpCount()

        Logger.verbose("elapsedDays:$elapsedDays")
        Logger.verbose("startUpCount:$startupCount")

        // This is true only when at least 4 whole days have passed since the stored start time and
        // the count has reached its cap of 10.
        ratingEligible = elapsedDays >= 4 && startupCount >= 10
    }

    fun optOut() {
        Logger.verbose("")
        timeElapsedRepository.setOptOut(true)
    }

    fun shouldShowRating(): Boolean {
        updateRatingState()
        return ratingEligible
    }

    private fun updateElapsedDays() : Int {
        // 経過日数を計算する
        val startupTime = timeElapsedRepository.getStartupTimeInMillis()

        // -1 is read as no stored start time, so this run records the current time and reports 0
        // days.
        if (startupTime == -1L) {
            // first time
            Logger.verbose("store now time")
            val now = Calendar.getInstance()
            timeElapsedRepository.setStartupTimeInMillis(now.timeInMillis)
            return 0

        } else {
            val now = Calendar.getInstance()

            val timeInMillis = now.timeInMillis

            val days = daysBetween(timeInMillis, startupTime)

            // A stored time in the future is replaced with now, which restarts the day count. The
            // call still returns -1, so this check stays ineligible.
            if (days < 0) {
                Logger.trace("error reset time")
                timeElapsedRepository.setStartupTimeInMillis(timeInMillis)
            }

            return days
        }
    }

    private fun incrementStartUpCount() : Int {
        var startUpCount = timeElapsedRepository.getStartupCount()

        startUpCount ++
        if (startUpCount > 10) {
            // 大きくなりすぎないように制限
            startUpCount = 10
        }

        timeElapsedRepository.setStartupCount((startUpCount))

        return startUpCount

    }

    private fun refreshInstallTime() : Boolean {
        val previousVersion = timeElapsedRepository.getPreviousVersion()

        val current = AppVersion.getVersionCode(context)

        timeElapsedRepository.setPreviousVersion(current)

        // The current version is saved before the comparison, so only the first call after an
        // upgrade returns true.
        return (previousVersion < current)
    }

    fun storeCurrentTime() {
        Logger.verbose("")
        val now = Calendar.getInstance()

        timeElapsedRepository.setStartupTimeInMillis(now.timeInMillis)
    }

}
