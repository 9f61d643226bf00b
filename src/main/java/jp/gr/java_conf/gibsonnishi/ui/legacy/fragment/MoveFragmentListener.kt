/*
 * Lets a host activity be told whether the move session is active.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

interface MoveFragmentListener {
    fun setSessionActive(active: Boolean)
}
