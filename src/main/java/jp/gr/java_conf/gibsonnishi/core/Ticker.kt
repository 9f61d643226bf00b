package jp.gr.java_conf.gibsonnishi.core

import javax.inject.Inject

class Ticker @Inject constructor() {
    /**
     * Has no effect other than reading the clock.
     */
    fun tick() {
        // The current time is read and discarded.
        System.currentTimeMillis()
    }
}
