package jp.gr.java_conf.gibsonnishi.ui.transfer

/**
 * Wraps one string payload as a distinct event type for SD storage state.
 */
class SdStorageStateEvent(val data: String)
