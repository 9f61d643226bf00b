/*
 * Wraps the latest recording title dispatched on ActionDispatcher's titleStream.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

class RecordingTitleAction(val data: String)
