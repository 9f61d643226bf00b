package jp.gr.java_conf.gibsonnishi.flux.binding

import androidx.fragment.app.Fragment

/**
 * Creates an [AutoClearedValue] associated with this Fragment.
 */
fun <T : Any> Fragment.autoCleared() = AutoClearedValue<T>(this)
