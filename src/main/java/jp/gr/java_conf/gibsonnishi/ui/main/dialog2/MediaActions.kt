/*
 * Turns list-screen requests into dialogs, background MediaStore work and media-session playback
 * commands. Each repository call runs on the RxJava io scheduler and delivers its result on the
 * Android main thread. Outcomes go back to the screen as actions sent through DialogDispatcher,
 * with the text taken from ResourceProvider. The sort order is kept in AppSettings, and that value
 * is copied into the repository's sort option to ask for a new list. Delete and rename failures
 * caused by recoverable security exceptions open permission dialogs with request code 11 for
 * delete or 22 for rename. The recoverable methods at the end then accept the
 * LegacyAccessException items.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.showDialogFromManager
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.core.Ticker
import jp.gr.java_conf.gibsonnishi.data.repository.exception.LegacyAccessException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableLegacySecurityExceptions
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableSecurityExceptions
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.AppSettings
import jp.gr.java_conf.gibsonnishi.data.mediastore.MediaStoreRepository
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.MediaListAdapter
import jp.gr.java_conf.gibsonnishi.usecases.media.MediaSessionConnection

/**
 * Every collaborator is injected, and the class keeps no state of its own beyond them, so each
 * call works only on its arguments and the shared repository, settings and session.
 */
class MediaActions @Inject constructor(
        private val dispatcher: DialogDispatcher,
        private val resourceProvider: ResourceProvider,
        private val mediaStoreRepository: MediaStoreRepository,
        private val appSettingRepository: AppSettings,
        private val interval: Ticker,
        private val mediaSessionConnection: MediaSessionConnection) {

    /**
     * The dialog opens with the stored sort order so it can show the current choice.
     */
    fun showSortDialog(fragment: Fragment) {
        SortDialogFragment.newInstance(appSettingRepository.sortOrder)
                .showDialogFromManager(fragment.childFragmentManager, "SortDialogFragment")
    }

    /**
     * On success the list reloads through reloadMedia. On failure the error is only logged and
     * nothing is dispatched.
     */
    fun scanMediaStore() {
        val flow = mediaStoreRepository.scanMediaStore()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        flow.subscribeBy({
            // onError
            Logger.error("scan error", it)
        }, {
            // onSuccess
            Logger.verbose("scan:$it")
            reloadMedia()
        })
    }

    /**
     * The flag is set before the scan starts, so this runs once even if the scan fails, because
     * scanMediaStore's error path only logs.
     */
    fun initializeMediaStore() {
        if (!appSettingRepository.isUpdateMediaStore) {
            Logger.verbose("initializedMediaStore:start")
            appSettingRepository.setUpdateMediaStore(true)
            scanMediaStore()
        }
    }

    /**
     * Asks for a reload by writing the stored sort order into the repository's sort option value,
     * which is the same field setSortOrder writes.
     */
    fun reloadMedia() {
        mediaStoreRepository.getSortOption().value = appSettingRepository.sortOrder
    }

    /**
     * When the adapter's currentList is null, nothing happens and nothing is dispatched.
     */
    fun selectAll(adapter: MediaListAdapter) {
        val start = System.currentTimeMillis()
        adapter.currentList?.let {
            val flow = mediaStoreRepository.loadMediaList(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // doFinally logs the elapsed time whether loading succeeds or fails.
                        // formatPlaybackTime is used here only to format that duration.
                        Logger.verbose("processed time:${MediaFormatter.formatPlaybackTime(System.currentTimeMillis() - start)}")
                    }

            flow.subscribeBy({
                // onError
                Logger.error("select all error", it)
            }, {
                // onSuccess
                dispatcher.dispatchSelectAll(SelectionAction(it))
            })
        }
    }

    /**
     * Playback is stopped before the check, so it stops even when nothing is selected. The dialog
     * is filled in with the first selected name, minus the part that substringBeforeDot removes.
     */
    fun showRenameDialog(fragment: Fragment, adapter: MediaListAdapter) {
        pauseIfPlaying()
        adapter.entities.apply {
            if (isNotEmpty()) {
                Logger.verbose("${first()}")
                RenameDialogFragment.newInstance(MediaFormatter.substringBeforeDot(first().name))
                        .showDialogFromManager(fragment.childFragmentManager, "RenameDialogFragment")
            }
        }
    }

    fun showSnackbar(root: View, message: String) {
        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The dialog gets the first selected name and the total count, so it can word the message for
     * one item or for many.
     */
    fun showDeleteDialog(fragment: Fragment, adapter: MediaListAdapter) {
        pauseIfPlaying()
        adapter.entities.apply {
            if (isNotEmpty()) {
                DeleteDialogFragment.newInstance(first().name, size)
                        .showDialogFromManager(fragment.childFragmentManager, "DeleteDialogFragment")
            }
        }
    }

    /**
     * Calls stop, not pause. It does so when the state is playing or buffering, when ACTION_PLAY
     * is among the allowed actions, or when the session is paused and allows ACTION_PLAY_PAUSE.
     * For example, PAUSED with only ACTION_PLAY_PAUSE leads to stop. A null state does nothing.
     */
    fun pauseIfPlaying() {
        val transportControls = mediaSessionConnection.transportControls
        mediaSessionConnection.playbackState.value?.let {
            // stop while playing, or when play is enabled
            if (it.state == PlaybackStateCompat.STATE_PLAYING
                    || it.state == PlaybackStateCompat.STATE_BUFFERING
                    || (it.actions and PlaybackStateCompat.ACTION_PLAY) != 0L
                    || ((it.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L
                    && it.state == PlaybackStateCompat.STATE_PAUSED)) transportControls.stop()
        }
    }

    /**
     * Deletes one entity; the method is annotated for API 29 and above. The result is a string,
     * and an empty string counts as failure.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun deleteMedia(entity: MediaEntity) {
        val flow = mediaStoreRepository.deleteEntity(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        flow.subscribeBy({
            // onError
            Logger.error("delete error", it)
            dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
        }, {
            // onSuccess
            Logger.verbose("delete result:${it.length}")
            if (it.isNotEmpty()) {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_delete_done, it)))
            } else {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
            }
        })
    }

    /**
     * The repository emits each deleted item. toList gathers them into one list, so the success
     * handler runs once with every result.
     */
    fun deleteMedias(fragment: Fragment, list: List<MediaEntity>) {
        Logger.verbose("delete!!")
        var limit = 1000L
        val start = System.currentTimeMillis()
        val flow = mediaStoreRepository.deleteMedia(list)
                .doOnSubscribe {
                    // The injected Ticker is ticked once when the subscription starts, before any
                    // item arrives.
                    interval.tick()
                }
                .doOnNext {
                    // Logs when an item arrives more than limit ms after start. limit starts at
                    // 1000 ms and moves to a second past each log.
                    if (System.currentTimeMillis() - start > limit) {
                        Logger.verbose("Time-consuming process")
                        // Example: an item arrives at 1500 ms, which is past the limit of 1000, so
                        // it logs and the limit becomes 2500. An item at 2000 ms then logs
                        // nothing.
                        limit = System.currentTimeMillis() - start + 1000L
                    }
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // The checks run in order. On API 29 and above a RecoverableSecurityExceptions opens the
        // system-style permission dialog. On API 21 to 28 a legacy exception opens the SAF dialog.
        // Every other error, including a legacy exception on API 29 or above, shows the generic
        // failure text.
        flow.subscribeBy({
            // onError
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && it is RecoverableSecurityExceptions) {
                Logger.verbose("start recoverable security.: ${Build.VERSION.SDK_INT}")
                RecoverablePermissionDialog.create(it, 11)
                        .showDialogFromManager(fragment.childFragmentManager, "RecoverablePermissionDialogFragment")
            } else if (Build.VERSION.SDK_INT in 21..28
                    && it is RecoverableLegacySecurityExceptions) {
                val directory = StorageVolumes
                        .getSecondaryVolume(fragment.requireContext())
                // The SAF request needs a secondary storage volume. Without one, the only outcome
                // is a failure message.
                if (directory != null) {
                    RecoverableSafPermissionDialogFragment.newInstance(directory, it, 11)
                            .showDialogFromManager(fragment.childFragmentManager, "RecoverableSafPermissionDialogFragment")
                } else {
                    dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
                }
            } else {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
            }
        }, {
            // onSuccess
            Logger.verbose("delete result:${it.size}")
            // One deleted item puts its value into the done message, several put their count into
            // it, and an empty list is reported as failure.
            if (it.isNotEmpty()) {
                if (it.size == 1) {
                    dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_delete_done, it[0])))
                } else {
                    dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_delete_multiple_done, it.size)))
                }
            } else {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
            }
        })
    }

    /**
     * Only forwards the user's confirm or cancel choice as a FlagAction. The deletion itself
     * happens in deleteMedia or deleteMedias.
     */
    fun requestDelete(confirmed: Boolean) {
        dispatcher.dispatchDelete(FlagAction(confirmed))
    }

    /**
     * Forwards the typed name as a RenameAction. The rename itself is done by renameMedia or
     * renameMedias.
     */
    fun sendNewName(newName: String) {
        dispatcher.dispatchRename(RenameAction(newName))
    }

    /**
     * Passes false as the third repository argument, where renameMedias passes true. An empty
     * result dispatches nothing, so the screen gets no message in that case.
     */
    fun renameMedia(newName: String, entity: MediaEntity) {
        val flow = mediaStoreRepository.renameMedia(entity, newName, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        flow.subscribeBy({
            // onError
            Logger.error("rename error", it)
            dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_rename_failed)))
        }, {
            // onSuccess
            Logger.verbose("rename result:$it")
            if (it.isNotEmpty()) {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_rename_done, it)))
            }
        })
    }

    /**
     * Only list[0] is renamed. The list must not be empty, because list[0] on an empty list throws
     * IndexOutOfBoundsException before any work starts.
     */
    fun renameMedias(fragment: Fragment, newName: String, list: List<MediaEntity>) {
        Logger.verbose("rename!!")
        val flow = mediaStoreRepository.renameMedia(list[0], newName, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        flow.subscribeBy({
            // onError
            it.message?.let { t -> Logger.info(t) } ?: Logger.logException(it)
            // ask for permission for recoverable security exception
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && it is RecoverableSecurityExceptions) {
                Logger.verbose("start recoverable security. ${Build.VERSION.SDK_INT}")
                // Request code 22 is what separates a rename permission result from a delete one,
                // which uses 11.
                RecoverablePermissionDialog.create(it, 22)
                        .showDialogFromManager(fragment.childFragmentManager, "RecoverablePermissionDialogFragment")
            } else if (Build.VERSION.SDK_INT in 21..28
                    && it is RecoverableLegacySecurityExceptions) {
                val directory = StorageVolumes
                        .getSecondaryVolume(fragment.requireContext())
                if (directory != null) {
                    RecoverableSafPermissionDialogFragment.newInstance(directory, it, 22)
                            .showDialogFromManager(fragment.childFragmentManager, "RecoverableSafPermissionDialogFragment")
                } else {
                    dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_rename_failed)))
                }
            } else {
                // The exception is logged in full here, in addition to the log written at the top
                // of this handler.
                Logger.logException(it)
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_rename_failed)))
            }
        }, {
            // onSuccess
            Logger.verbose("rename result:$it")
            // Unlike renameMedia, success always dispatches the done message, even when the
            // returned name is empty.
            dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_rename_done, it)))
        })
    }

    /**
     * The order is saved first and then pushed to the repository, so the stored setting and the
     * current sort option match.
     */
    fun setSortOrder(sortOrder: Int) {
        appSettingRepository.setSortOrder(sortOrder)
        mediaStoreRepository.getSortOption().value = sortOrder
    }

    /**
     * Media session state is observed against this fragment.
     */
    fun connectToFragment(fragment: Fragment) {
        mediaSessionConnection.observeMediaState(fragment)
    }

    /**
     * Plays when the entity is not the current item. It also plays when the entity is the current
     * item but is not playing or buffering. A current item that is already playing is left alone.
     */
    fun playMedia(mediaEntity: MediaEntity) {
        val nowPlaying = mediaSessionConnection.nowPlaying.value
        val transportControls = mediaSessionConnection.transportControls
        val nowPlayingId = nowPlaying?.description?.mediaId
        val playbackState = mediaSessionConnection.playbackState.value
        val isPlaying = playbackState?.let {
            it.state == PlaybackStateCompat.STATE_BUFFERING || it.state == PlaybackStateCompat.STATE_PLAYING
        } ?: false
        // The check compares the entity's id as a string with the session media id, but the
        // request sends the path as the media id. Example: id 42 with nowPlayingId "42" while
        // PAUSED goes to the second branch and plays from the path again.
        if (mediaEntity.id.toString() != nowPlayingId) {
            val mediaId = mediaEntity.path
            val mediaList = arrayListOf<MediaEntity>()
            mediaList.add(mediaEntity)
            // The Bundle carries a one-item list under the key "media", next to the media id.
            transportControls.playFromMediaId(mediaId, Bundle().apply { putParcelableArrayList("media", mediaList) })
        } else if (mediaEntity.id.toString() == nowPlayingId && !isPlaying) {
            val mediaId = mediaEntity.path
            val mediaList = arrayListOf<MediaEntity>()
            mediaList.add(mediaEntity)
            transportControls.playFromMediaId(mediaId, Bundle().apply { putParcelableArrayList("media", mediaList) })
        }
    }

    /**
     * A session that is playing, buffering or paused is stopped first, so the new queue replaces
     * it. An empty selection stops playback without starting anything new.
     */
    fun playAdapterItems(adapter: MediaListAdapter) {
        val transportControls = mediaSessionConnection.transportControls
        val playbackState = mediaSessionConnection.playbackState.value
        val isPrepared = playbackState?.let {
            it.state == PlaybackStateCompat.STATE_BUFFERING
                    || it.state == PlaybackStateCompat.STATE_PLAYING
                    || it.state == PlaybackStateCompat.STATE_PAUSED
        } ?: false
        if (isPrepared) transportControls.stop()
        // Copied into an ArrayList because putParcelableArrayList only accepts ArrayList.
        val list = ArrayList(adapter.entities)
        if (list.isNotEmpty()) {
            transportControls.playFromMediaId(list[0].path, Bundle().apply { putParcelableArrayList("media", list) })
        }
        // An empty MessageAction is dispatched even when nothing was played.
        dispatcher.dispatchActionDone(MessageAction(""))
    }

    fun skipToPrevious() {
        mediaSessionConnection.transportControls.skipToPrevious()
    }

    /**
     * A null state does nothing. Playing or buffering pauses. Paused plays only when ACTION_PLAY
     * or ACTION_PLAY_PAUSE is allowed. A stopped or none state is ignored.
     */
    fun togglePlayPause() {
        val transportControls = mediaSessionConnection.transportControls
        mediaSessionConnection.playbackState.value?.let {
            val isPrepared = it.state == PlaybackStateCompat.STATE_BUFFERING
                    || it.state == PlaybackStateCompat.STATE_PLAYING
                    || it.state == PlaybackStateCompat.STATE_PAUSED
            if (isPrepared) {
                // The playback state is read a second time here rather than reusing it from the
                // outer let.
                val playbackState = mediaSessionConnection.playbackState.value
                playbackState?.let { pbState ->
                    if (pbState.state == PlaybackStateCompat.STATE_BUFFERING
                            || pbState.state == PlaybackStateCompat.STATE_PLAYING) {
                        transportControls.pause()
                    } else {
                        if ((pbState.actions and PlaybackStateCompat.ACTION_PLAY) != 0L
                                || ((pbState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L
                                && pbState.state == PlaybackStateCompat.STATE_PAUSED)) {
                            transportControls.play()
                        }
                    }
                }
            }
        }
    }

    fun skipToNext() {
        mediaSessionConnection.transportControls.skipToNext()
    }

    fun seekTo(progress: Int) {
        // The Int progress is widened to a Long position for seekTo.
        mediaSessionConnection.transportControls.seekTo(progress.toLong())
    }

    fun cycleRepeatMode() {
        val transportControls = mediaSessionConnection.transportControls
        // A null repeat mode counts as 0, which is REPEAT_MODE_NONE. The cycle goes NONE, then
        // ONE, then ALL, then back to NONE. Any other mode, such as GROUP, falls through and
        // nothing changes.
        when (mediaSessionConnection.repeatMode.value ?: 0) {
            PlaybackStateCompat.REPEAT_MODE_NONE -> {
                Logger.verbose("REPEAT_MODE_NONE -> REPEAT_MODE_ONE")
                transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE)
            }
            PlaybackStateCompat.REPEAT_MODE_ONE -> {
                Logger.verbose("REPEAT_MODE_ONE -> REPEAT_MODE_ALL")
                transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL)
            }
            PlaybackStateCompat.REPEAT_MODE_ALL -> {
                Logger.verbose("REPEAT_MODE_ALL -> REPEAT_MODE_NONE")
                transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            }
        }
    }

    /**
     * Stops the session unless it is playing or buffering. A null state counts as not playing, so
     * stop is called in that case too.
     */
    fun stopPlaybackIfStopped() {
        val isPlaying = mediaSessionConnection.playbackState.value?.let {
            it.state == PlaybackStateCompat.STATE_BUFFERING || it.state == PlaybackStateCompat.STATE_PLAYING
        } ?: false
        if (!isPlaying) {
            mediaSessionConnection.transportControls.stop()
            Logger.verbose("closing media service")
        }
    }

    /**
     * Retries deletes that failed with a LegacyAccessException. It uses the same timing log and
     * outcome messages as deleteMedias, but any error here only shows the failure text and opens
     * no permission dialog.
     */
    fun recoverableDelete(list: List<LegacyAccessException>) {
        val start = System.currentTimeMillis()
        var limit = 1000L
        val flow = mediaStoreRepository.recoverLegacyDeletes(list)
                .doOnSubscribe {
                    interval.tick()
                }
                .doOnNext {
                    // Logs when an item arrives more than limit ms after start. limit starts at
                    // 1000 ms and moves to a second past each log.
                    if (System.currentTimeMillis() - start > limit) {
                        Logger.verbose("Time-consuming process")
                        limit = System.currentTimeMillis() - start + 1000L
                    }
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        flow.subscribeBy({
            // onError
            Logger.error("recoverable delete error", it)
            dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
        }, {
            // onSuccess
            Logger.verbose("delete result:${it.size}")
            if (it.isNotEmpty()) {
                if (it.size == 1) {
                    dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_delete_done, it[0])))
                } else {
                    dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_delete_multiple_done, it.size)))
                }
            } else {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_delete_failed)))
            }
        })
    }

    /**
     * Retries a single rename that failed with a LegacyAccessException. An empty result dispatches
     * no message, the same as renameMedia.
     */
    fun recoverableRename(recoverable: LegacyAccessException) {
        val flow = mediaStoreRepository.renameRecoverable(recoverable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        flow.subscribeBy({
            // onError
            Logger.error("recoverable rename error", it)
            dispatcher.dispatchActionDone(MessageAction(resourceProvider.getString(R.string.menu_text_rename_failed)))
        }, {
            // onSuccess
            Logger.verbose("rename result:$it")
            if (it.isNotEmpty()) {
                dispatcher.dispatchActionDone(MessageAction(resourceProvider.getFormattedString(R.string.menu_text_rename_done, it)))
            }
        })
    }
}
