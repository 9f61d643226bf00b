/*
 * Wraps one boolean value as a distinct event type for enabling transfer.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer

class EnableTransferEvent(val value: Boolean)
