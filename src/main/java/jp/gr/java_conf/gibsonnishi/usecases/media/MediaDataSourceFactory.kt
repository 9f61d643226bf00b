/*
 * Builds a new MediaPositionalDataSource over the same provider each time paging asks for one, and
 * forwards its loading and empty reports to whatever stateCallback holds when each report fires.
 */
package jp.gr.java_conf.gibsonnishi.usecases.media

import androidx.paging.DataSource
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaDataSource

class MediaDataSourceFactory(private val mediaProvider: MediaDataSource) : DataSource.Factory<Int, MediaEntity>() {

    /**
     * Read on every report, so it can be set or replaced after sources exist; while null, reports
     * are dropped.
     */
    var stateCallback: LoadStateCallback? = null

    override fun create(): DataSource<Int, MediaEntity> {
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
