/*
 * Carries a single boolean through the dispatcher's delete stream.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

class FlagAction(val flag: Boolean)
