/*
 * Turns repository and session sources into values a list screen can observe: a paged media list,
 * loading and empty flags, playback state, dialog events and player controls. Each RxJava flowable
 * from the repository or the dialog dispatcher keeps only its newest value under backpressure,
 * switches to the main thread and is then turned into LiveData by toPublishLiveData. Playback
 * values come from the session connection's LiveData, some mapped through Transformations.map and
 * the rest passed on as they are.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.gr.java_conf.gibsonnishi.base.BaseViewModel
import jp.gr.java_conf.gibsonnishi.base.extensions.toPublishLiveData
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection
import javax.inject.Inject

class ListViewModel @Inject constructor(
        dispatcher: DialogDispatcher,
        mediaStoreRepository: MediaStoreRepository,
        val actionCreator: MediaActions,
        mediaSessionConnection: MediaSessionConnection
) : BaseViewModel() {
    val pagedList = mediaStoreRepository.getPagedList()

    /**
     * onBackpressureLatest drops older values when the main thread falls behind, so observers see
     * the newest loading state; observeOn delivers every value on the main thread before it
     * reaches LiveData.
     */
    val pageLoading: LiveData<Boolean> = mediaStoreRepository.loadingFlowable.onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val empty: LiveData<Boolean> = mediaStoreRepository.emptyFlowable.onBackpressureLatest()
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Buffering, playing and paused all count as true, so a paused session still reads as playing;
     * none, stopped, error and any other state give false.
     */
    val playing = Transformations.map(mediaSessionConnection.playbackState) {
        it.state == PlaybackStateCompat.STATE_BUFFERING ||
                it.state == PlaybackStateCompat.STATE_PLAYING ||
                it.state == PlaybackStateCompat.STATE_PAUSED
    }

    val playbackState = Transformations.map(mediaSessionConnection.playbackState) { it.state }

    /**
     * Only true flags get through the filter, so a false delete result never reaches observers.
     */
    val deleted = dispatcher.delete.onBackpressureLatest()
            .map { it.flag }
            .filter { it }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * Events with empty data are dropped, so observers only get a rename that carries a value.
     */
    val renamed = dispatcher.rename.onBackpressureLatest()
            .map { it.data }
            .filter { it.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val actionDone = dispatcher.actionDone.onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    val selectAll = dispatcher.selectAll.onBackpressureLatest()
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .toPublishLiveData()

    /**
     * These are exposed straight from the session connection with no mapping.
     */
    val position = mediaSessionConnection.position
    val currentMedia = mediaSessionConnection.mediaInfo
    val playPauseIcon = mediaSessionConnection.playPauseIcon
    val canSkipNext = mediaSessionConnection.canSkipNext
    val canSkipPrevious = mediaSessionConnection.canSkipPrevious
    val repeatIcon = mediaSessionConnection.repeatIcon

}
