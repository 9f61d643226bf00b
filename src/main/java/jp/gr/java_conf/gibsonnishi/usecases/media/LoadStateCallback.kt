/*
 * Receives loading and emptiness changes reported while paged media loads.
 */
package jp.gr.java_conf.gibsonnishi.usecases.media

interface LoadStateCallback {
    fun onLoadingChanged(isLoading: Boolean)
    fun onEmptyChanged(isEmpty: Boolean)
}
