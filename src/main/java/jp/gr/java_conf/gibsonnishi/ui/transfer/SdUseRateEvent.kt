package jp.gr.java_conf.gibsonnishi.ui.transfer

/**
 * Wraps one integer value as a distinct event type for SD use rate.
 */
class SdUseRateEvent(val value: Int)
