/*
 * Wraps one string value for the transfer screen's secondary free-space stream.
 */
package jp.gr.java_conf.gibsonnishi.ui.transfer

class ExtraData(val data: String)
