/*
 * Wraps the text of a one-off message dispatched through ActionDispatcher.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

class MessageAction(val data: String)
