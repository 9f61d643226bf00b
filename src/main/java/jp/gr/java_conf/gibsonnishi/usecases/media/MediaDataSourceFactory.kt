package jp.gr.java_conf.gibsonnishi.usecases.media

import e.r.d_2
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaDataSource

class MediaDataSourceFactory(private val mediaProvider: MediaDataSource) : d_2.a<Int, MediaEntity>() {

    var stateCallback: LoadStateCallback? = null

    /**
     * Each call builds a new source. stateCallback is read at each event, so it can be set after
     * creation, and while it is null events are dropped.
     */
    override fun a(): d_2<Int, MediaEntity> {
        return MediaPositionalDataSource(mediaProvider, object : MediaPositionalDataSource.LoadStateListener {
            override fun onLoadingChanged(isLoading: Boolean) {
                stateCallback?.onLoadingChanged(isLoading)
            }

            override fun onEmptyChanged(isEmpty: Boolean) {
                stateCallback?.onEmptyChanged(isEmpty)
            }
        })
    }
}
