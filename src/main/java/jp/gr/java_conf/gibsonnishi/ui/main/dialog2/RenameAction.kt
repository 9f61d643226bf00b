/*
 * Carries a text payload through the dispatcher's rename stream.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

class RenameAction(val data: String)
