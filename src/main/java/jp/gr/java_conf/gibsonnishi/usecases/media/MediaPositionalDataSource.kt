/*
 * Feeds MediaEntity pages from a MediaDataSource into the paging library and reports loading and
 * emptiness to an optional listener. loadInitial either hands over the whole list at once, when
 * the provider reports itself available, or loads a window worked out from the paging params;
 * loadRange then fetches later slices by position. Loading state goes through setLoading, which
 * reports true only after a delay on the main looper and reports false at once on the calling
 * thread.
 */
package jp.gr.java_conf.gibsonnishi.usecases.media

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.paging.PositionalDataSource
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaDataSource
import jp.gr.java_conf.gibsonnishi.log.Logger

/**
 * Paged source over mediaProvider. It registers its observer on construction, so every change the
 * provider reports calls invalidate(), and unregisters it once invalidated.
 */
class MediaPositionalDataSource(private val mediaProvider: MediaDataSource) : PositionalDataSource<MediaEntity>() {

    interface LoadStateListener {
        fun onLoadingChanged(isLoading: Boolean)
        fun onEmptyChanged(isEmpty: Boolean)
    }

    /**
     * Delay before a loading=true report; a load that finishes within it is never reported as
     * loading.
     */
    private val delayMillis = 1000L
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Last value passed to setLoading; a repeated call with the same value does nothing.
     */
    private var loading = false

    /**
     * Set only by the secondary constructor; while null, state changes go unreported.
     */
    private var listener: LoadStateListener? = null

    /**
     * onChange runs on the main looper; invalidating the source makes paging request a fresh one
     * from the factory.
     */
    private val observer: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            this@MediaPositionalDataSource.invalidate()
            super.onChange(selfChange, uri)
        }
    }

    init {
        mediaProvider.registerObserver(observer)
        // Runs once on invalidation, so the provider holds the observer only while this source is
        // live.
        addInvalidatedCallback { mediaProvider.unregisterObserver(observer) }
    }

    /**
     * The primary constructor's init has already registered the observer when the listener is
     * assigned here.
     */
    constructor(mediaProvider: MediaDataSource, listener: LoadStateListener?) : this(mediaProvider) {
        this.listener = listener
    }

    private fun setLoading(isLoading: Boolean) {
        if (loading != isLoading) {
            loading = isLoading

            if (loading) {
                // Report loading only once it has lasted longer than delayMillis.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        listener?.onLoadingChanged(true)
                    }
                }, delayMillis)
            } else {
                // Removing the pending runnable means a load shorter than delayMillis only ever
                // emits false.
                handler.removeCallbacksAndMessages(null)
                listener?.onLoadingChanged(false)
            }
        }
    }

    override fun loadInitial(params: PositionalDataSource.LoadInitialParams, callback: PositionalDataSource.LoadInitialCallback<MediaEntity>) {
        setLoading(true)
        val empty: Boolean
        val result = ArrayList<MediaEntity>()
        // The count is read before the availability check, so empty applies to both load paths.
        val totalCount: Int = mediaProvider.getCount()
        empty = totalCount == 0
        if (mediaProvider.isAvailable) {
            val all = mediaProvider.getAll()
            try {
                // Start position 0 with totalCount makes the whole list a single loaded block.
                callback.onResult(all, 0, totalCount)
            } catch (e: Exception) {
                e.message?.let {
                    Logger.info(it)
                } ?: Logger.logException(e)
            }
            // The provider listener receives the full list even when callback.onResult threw.
            mediaProvider.getListener()?.onResult(all)
            setLoading(false)
            listener?.onEmptyChanged(empty)
            return
        }
        var firstLoadPosition = 0
        if (totalCount != 0) {
            // The paging helpers keep the window inside the list; for example, with totalCount
            // 100, a position of 90 and a requested size of 30, computeInitialLoadSize returns 10.
            firstLoadPosition = computeInitialLoadPosition(params, totalCount)
            val firstLoadSize = computeInitialLoadSize(params, firstLoadPosition, totalCount)
            Logger.verbose("firstLoadPosition:$firstLoadPosition, firstLoadSize:$firstLoadSize, totalCount:$totalCount")
            result.addAll(mediaProvider.getRange(firstLoadPosition, firstLoadSize))
        }
        try {
            callback.onResult(result, firstLoadPosition, totalCount)
            listener?.onEmptyChanged(empty)
        } catch (e: Exception) {
            e.message?.let {
                Logger.info(it)
            } ?: Logger.logException(e)
        } finally {
            // Loading is always cleared here, even when callback.onResult throws.
            setLoading(false)
            listener?.onEmptyChanged(empty)
        }
    }

    override fun loadRange(params: PositionalDataSource.LoadRangeParams, callback: PositionalDataSource.LoadRangeCallback<MediaEntity>) {
        // Loads the requested slice directly; unlike loadInitial, it neither changes loading state
        // nor catches failures.
        val list = mediaProvider.getRange(params.startPosition, params.loadSize)
        callback.onResult(list)
    }
}
