/*
 * Carries a visibility flag from MainController.dispatchVisibility into
 * MainDispatcher.visibilities.
 */
package jp.gr.java_conf.gibsonnishi.ui.main

class VisibilityAction(
    val visible: Boolean
)
