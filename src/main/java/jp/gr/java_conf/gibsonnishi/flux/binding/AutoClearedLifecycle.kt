package jp.gr.java_conf.gibsonnishi.flux.binding

/**
 * Enables cleaning up resources when the Fragment's view is destroyed.
 */
interface AutoClearedLifecycle {
    /**
     * AutoClearedValue calls these from the view lifecycle when the held value implements this
     * interface.
     */
    fun onStop()
    fun onDestroy()
    fun onResume()
    fun onPause()
}
