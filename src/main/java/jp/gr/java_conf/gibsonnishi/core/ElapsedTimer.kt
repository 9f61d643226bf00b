/*
 * Measures wall-clock milliseconds since start and excludes paused intervals by moving the start
 * time forward, on resume, by the length of the pause. getElapsedTime returns 0 until start is
 * called, and again after reset.
 */
package jp.gr.java_conf.gibsonnishi.core

import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.log.Logger

class ElapsedTimer @Inject constructor() {
    private var startTime : Long = 0
    private var pauseTime : Long = 0

    private fun currentTime() : Long {
        return System.currentTimeMillis()
    }

    fun reset() {
        startTime = 0
        pauseTime = 0
    }

    fun getElapsedTime() : Long {
        return if (startTime != 0L) {
            currentTime() - startTime
        } else {
            0
        }
    }

    fun pause() {
        pauseTime = currentTime()
    }

    fun resume() {
        if (pauseTime > 0) {
            // pauseTime is reused to hold the pause length. For example, pausing at 5000 and
            // resuming at 7000 gives 2000, which moves startTime 2000 ms later.
            pauseTime = currentTime() - pauseTime

            //そして、 pauseTime の分だけ、 startTime を進める。
            if (pauseTime > 0) {
                startTime += pauseTime
                // Used up, so a second resume without a pause shifts nothing.
                pauseTime = 0
            } else {
                Logger.info("Illegal pausedTime:$pauseTime")
                pauseTime = 0
            }
        } else {
            Logger.info("Illegal pausedTime, no pause:$pauseTime")
            pauseTime = 0
        }
    }

    fun start() {
        startTime = currentTime()
    }
}
