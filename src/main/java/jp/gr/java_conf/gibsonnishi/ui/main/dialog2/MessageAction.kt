/*
 * Carries a text payload through the dispatcher's actionDone stream.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

class MessageAction(val data: String)
