/*
 * Wraps the recordable-time text dispatched on ActionDispatcher's recordableTimeStream.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

class RecordableTimeAction(val data: String)
