/*
 * Carries a toolbar title from MainController.dispatchTitle into MainDispatcher.titles.
 */
package jp.gr.java_conf.gibsonnishi.ui.main

class TitleAction(
    val data: String
)
