/*
 * Shows the recorded media in a list, with multi-selection actions on top and a playback bar at
 * the bottom. onCreateView resolves the screen's ListViewModel and the activity's MainStore, and
 * onActivityCreated wires list, selection and playback widgets to the store's observables and
 * actionCreator calls. Selection changes open, retitle, invalidate or finish a single ActionMode,
 * and onPrepareActionMode then adapts the share item and the rename button to the selected count.
 * Delete and rename requests made through the dialogs come back through the
 * RequestPermissionListener callbacks, which forward them to the store. Fade animations switch the
 * bottom navigation and the media controller between GONE and VISIBLE.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.dialog2

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.base.extensions.setSafeClickListener
import jp.gr.java_conf.gibsonnishi.data.repository.exception.LegacyAccessException
import jp.gr.java_conf.gibsonnishi.databinding.PlaybackListBaseBinding
import jp.gr.java_conf.gibsonnishi.flux.binding.autoCleared
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.helper.MediaFormatter
import jp.gr.java_conf.gibsonnishi.helper.ShareIntents
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.MainStore
import jp.gr.java_conf.gibsonnishi.ui.view.DividerItemDecoration
import jp.gr.java_conf.gibsonnishi.ui.view.adapter.media.MediaListAdapter
import jp.gr.java_conf.gibsonnishi.util.SafeActionModeCallback
import jp.gr.java_conf.gibsonnishi.util.setItemClickListener
import jp.gr.java_conf.gibsonnishi.util.setSafeItemClickListener
import jp.gr.java_conf.gibsonnishi.util.setSelectionListener

/**
 * List screen for recorded media. It drives multi-selection through the ActionMode.Callback callbacks (onCreateActionMode,
 * onPrepareActionMode, onActionItemClicked, onDestroyActionMode) and playback through the media controller. It also receives permission and recovery
 * results as a RequestPermissionListener.
 */
class MediaListFragment : DaggerFragment(), ActionMode.Callback, RequestPermissionListener {

    /**
     * The only way to build the fragment, with no arguments.
     */
    companion object Factory {
        fun create(): MediaListFragment = MediaListFragment()
    }

    /**
     * Injected before onCreateView, which uses it to obtain both view models.
     */
    @Inject
    lateinit var storeProvider: ViewModelFactory
    /**
     * Set in onCreateView, so every use in onActivityCreated, the menus and the callbacks needs
     * onCreateView to have run first.
     */
    lateinit var store: ListViewModel
    /**
     * Assigned in onCreateView and read from onActivityCreated onward.
     */
    var binding by autoCleared<PlaybackListBaseBinding>()
    private lateinit var parentStore: MainStore
    /**
     * Made when the fragment is constructed, not per view, so it is one instance across view
     * rebuilds; its entities are also saved to and restored from the state bundle.
     */
    private val adapter = MediaListAdapter()
    /**
     * A null value means no selection mode is open. The selection listener sets it, and onDestroyActionMode(mode)
     * resets it to null.
     */
    private var actionMode: ActionMode? = null

    /**
     * Resolves store and parentStore before inflating, because onActivityCreated reads both right
     * after this returns.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Logger.debug("MediaListFragment session_start")
        store = storeProvider.getFragmentViewModel(this, ListViewModel::class)
        parentStore = storeProvider.getActivityViewModel(requireActivity(), MainStore::class)

        binding = DataBindingUtil.inflate(inflater, R.layout.media_list_fragment, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here so it already exists when onPrepareActionMode(...) builds the share item. While it is null,
        // onPrepareActionMode(...) skips all share setup.
        shareProvider = ShareActionProvider(context)
        shareProvider?.context?.setTheme(R.style.ActionPopupMenu)
    }

    /**
     * Saves adapter.entities under "list.key"; onActivityCreated reads the same key back and
     * passes the list to adapter.replaceAll.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val entities = adapter.entities
        outState.putParcelableArrayList("list.key", ArrayList(entities))
        super.onSaveInstanceState(outState)
    }

    /**
     * Order matters here: listeners and observers are set up first, then the toolbar is reset,
     * then saved entities are restored, and only after that is the store initialized, connected
     * and told to reload.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        Logger.verbose("onActivityCreated")

        // Delete and rename open dialogs bound to this fragment; their results come back through
        // the RequestPermissionListener methods below or the deleted and renamed observers.
        binding.bottomNavigation.setSafeItemClickListener { _, id ->
            when (id) {
                R.id.action_delete -> store.actionCreator.showDeleteDialog(this@MediaListFragment,
                        adapter)
                R.id.action_play -> store.actionCreator.playAdapterItems(adapter)
                R.id.action_rename -> store.actionCreator.showRenameDialog(this@MediaListFragment,
                        adapter)
            }
        }

        binding.recyclerView.apply {
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(requireContext()))
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MediaListFragment.adapter
        }

        // A plain tap plays the tapped item.
        adapter.setItemClickListener {
            store.actionCreator.playMedia(it)
        }
        // First lambda runs when a selection starts or grows; the title is selected/total, so 3 of
        // 20 items gives "3/20", and an empty list gives "0/-1".
        adapter.setSelectionListener({ _, items ->
            val totalCount = if (items.isEmpty()) -1 else items[0].totalCount
            // A new mode is started only when the activity is an AppCompatActivity.
            // Otherwise actionMode stays null and count updates are dropped.
            if (actionMode == null) {
                (activity as? AppCompatActivity)?.let {
                    actionMode = it.startSupportActionMode(SafeActionModeCallback(this))
                    actionMode?.setTitle("${items.size}/$totalCount")
                    animateBottomNavigationIn()
                }
            } else {
                actionMode?.setTitle("${items.size}/$totalCount")
                actionMode?.invalidate()
                animateBottomNavigationIn()
            }
        }, { _, items ->
            if (items.isEmpty()) {
                actionMode?.finish()
                animateBottomNavigationOut()
            } else {
                val totalCount = if (items.isEmpty()) -1 else items[0].totalCount
                actionMode?.setTitle("${items.size}/$totalCount")
                actionMode?.invalidate()
                animateBottomNavigationIn()
            }
        }) { it.id.toString() }

        with(store) {
            // Shows the empty view only while the store reports true.
            empty.observeNotNull(this@MediaListFragment) {
                binding.emptyView.visibility = if (it) View.VISIBLE else View.GONE
            }
            // Page loading shows the spinner and screen blocker without the message text, unlike
            // the select-all overlay.
            pageLoading.observeNotNull(this@MediaListFragment) {
                if (it) {
                    showFileLoadingViews()
                } else {
                    hideLoadingViews()
                }
            }
            // Clears the overlay that menu_all_select shows through showLoadingViews, then
            // replaces the adapter contents and redraws every row.
            selectAll.observeNotNull(this@MediaListFragment) {
                hideLoadingOverlay()
                Logger.verbose("size:" + it.size)
                adapter.replaceAll(it)
                adapter.notifyDataSetChanged()
            }
            // Every finished action calls finish() on any open mode. A snackbar is shown only for a
            // non-empty message.
            actionDone.observeNotNull(this@MediaListFragment) {
                actionMode?.finish()
                Logger.verbose(it)
                if (it.isNotEmpty()) store.actionCreator.showSnackbar(binding.root, it)
            }
            // Both results act on adapter.entities at the moment the event arrives; renamed also
            // passes the new name it carries.
            deleted.observeNotNull(this@MediaListFragment) {
                store.actionCreator.deleteMedias(this@MediaListFragment, adapter.entities)
            }
            renamed.observeNotNull(this@MediaListFragment) {
                store.actionCreator.renameMedias(this@MediaListFragment, it, adapter.entities)
            }
            pagedList.observeNotNull(this@MediaListFragment) {
                adapter.submitList(it)
            }
            // The seek bar max takes the duration as an Int, and position below sets progress in
            // the same units, so dragging maps straight onto the track.
            currentMedia.observeNotNull(this@MediaListFragment) {
                binding.mediaController.mediaTitle.text = it.title
                binding.mediaController.total.text = MediaFormatter.formatTime(it.duration)
                binding.mediaController.playSeekBar.max = it.duration.toInt()
            }
            position.observeNotNull(this@MediaListFragment) {
                binding.mediaController.time.text = MediaFormatter.formatTime(it)
                binding.mediaController.playSeekBar.progress = it.toInt()
            }
            // True fades the controller in and false fades it out; each animation only starts from
            // the opposite visibility.
            playing.observeNotNull(this@MediaListFragment) {
                if (it) {
                    animateMediaControllerIn()
                } else {
                    animateMediaControllerOut()
                }
            }
            // All three branches set the same primary color; only the toolbar title differs among
            // playing, paused and every other state.
            playbackState.observeNotNull(this@MediaListFragment) {
                when (it) {
                    PlaybackStateCompat.STATE_PLAYING -> {
                        parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(),
                                R.color.primary))
                        parentStore.actionCreator.dispatchTitle(getString(R.string
                                .notification_playing_title))
                    }
                    PlaybackStateCompat.STATE_PAUSED -> {
                        parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(),
                                R.color.primary))
                        parentStore.actionCreator.dispatchTitle(getString(R.string
                                .notification_pause_text))
                    }
                    else -> {
                        parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(),
                                R.color.primary))
                        parentStore.actionCreator.dispatchTitle(getString(R.string
                                .toolbar_list_title))
                    }
                }
            }
            playPauseIcon.observeNotNull(this@MediaListFragment) {
                binding.mediaController.buttonPlay.setImageResource(it)
            }
            repeatIcon.observeNotNull(this@MediaListFragment) {
                binding.mediaController.buttonRepeat.setImageResource(it)
            }
            // INVISIBLE keeps the button's space in the layout, so the other controls stay put
            // when skipping becomes unavailable.
            canSkipNext.observeNotNull(this@MediaListFragment) {
                binding.mediaController.buttonNext.visibility = if (it) View.VISIBLE else View
                        .INVISIBLE
            }
            canSkipPrevious.observeNotNull(this@MediaListFragment) {
                binding.mediaController.buttonPrevious.visibility = if (it) View.VISIBLE else View
                        .INVISIBLE
            }
        }

        binding.mediaController.playSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) { /* empty */
            }

            // Seeks only once the finger lifts, not on every progress step while dragging; a null
            // seekBar seeks to 0.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                store.actionCreator.seekTo(seekBar?.progress ?: 0)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser:
            Boolean) { /* empty */
            }

        })
        // Close only asks the store to pause; hiding the bar is left to the playing observer.
        binding.mediaController.buttonClose.setSafeClickListener {
            store.actionCreator.pauseIfPlaying()
        }
        binding.mediaController.buttonRepeat.setSafeClickListener {
            store.actionCreator.cycleRepeatMode()
        }
        binding.mediaController.buttonPlay.setSafeClickListener {
            store.actionCreator.togglePlayPause()
        }
        binding.mediaController.buttonPrevious.setSafeClickListener {
            store.actionCreator.skipToPrevious()
        }
        binding.mediaController.buttonNext.setSafeClickListener {
            store.actionCreator.skipToNext()
        }

        // Resets the shared toolbar to the list's title and color and makes it visible each time
        // the view is built.
        parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(), R.color.primary))
        parentStore.actionCreator.dispatchTitle(getString(R.string.toolbar_list_title))
        parentStore.actionCreator.dispatchVisibility(true)

        savedInstanceState?.let { bundle ->
            bundle.getParcelableArrayList<MediaEntity>("list.key")?.let { adapter.replaceAll(it) }
        }

        // The store is initialized before this fragment is connected, and the reload is asked for
        // last, once every observer above is in place.
        store.actionCreator.initializeMediaStore()
        store.actionCreator.connectToFragment(this)
        store.actionCreator.reloadMedia()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.list_top_select_menu, menu)
    }

    /**
     * The SDK check comes first, so isExternalStorageLegacy, which only exists from API 29, is
     * never called on older devices; on Q and later without legacy storage the reload item is
     * hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy
                ()) {
            menu.findItem(R.id.menu_reload)?.isVisible = false
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns true for every id, including ones not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_all_select -> {
                // Shows the full overlay with its message; the selectAll observer hides it when
                // results arrive.
                showLoadingViews()
                store.actionCreator.selectAll(adapter)
            }
            R.id.menu_reload -> {
                store.actionCreator.scanMediaStore()
            }
            R.id.menu_sort -> {
                store.actionCreator.showSortDialog(this@MediaListFragment)
            }
        }
        return true
    }

    override fun onDestroyView() {
        Logger.debug("MediaListFragment session_end")
        super.onDestroyView()
    }

    /**
     * Runs when the fragment itself is destroyed, not when its view is torn down.
     */
    override fun onDestroy() {
        store.actionCreator.stopPlaybackIfStopped()
        super.onDestroy()
    }

    /**
     * Created in onAttach and read in onPrepareActionMode.
     */
    private var shareProvider: ShareActionProvider? = null

    /**
     * Returning true lets the selection mode start with the deselect menu.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.list_top_deselect_menu, menu)
        return true
    }

    /**
     * Runs each time the mode is prepared. With storeSize 3, share gets a multi-item intent and
     * rename is disabled; with 1, a single-item intent and rename enabled; with 0, the share item
     * is hidden.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        shareProvider?.let {
            val share = menu.findItem(R.id.menu_share)
            MenuItemCompat.setActionProvider(share, shareProvider)
            share.isVisible = true

            if (adapter.storeSize > 1) {
                try {
                    val shareIntent = ShareIntents.createMultipleShareIntent(
                            requireContext(), adapter.entities) ?: throw NullPointerException("Intent is null.")
                    it.setShareIntent(shareIntent)
                    it.setShareIntent(ShareIntents.createMultipleShareIntent(requireContext(), adapter.entities))
                } catch (e: Exception) {
                    Logger.logException(e)
                    share.isVisible = false
                }
                // Rename is disabled for a multi-item selection even when building the share
                // intent failed.
                binding.bottomNavigation.setItemEnabled(R.id.action_rename, false)
            } else if (adapter.storeSize == 1) {
                try {
                    it.setShareIntent(ShareIntents.createShareIntent(requireContext(), adapter.entities[0]))
                } catch (e: Exception) {
                    Logger.logException(e)
                    share.isVisible = false
                }
                binding.bottomNavigation.setItemEnabled(R.id.action_rename, true)
            } else {
                share.isVisible = false
            }
        }
        return true
    }

    /**
     * Only deselect-all is handled; it ends the mode, which leads to onDestroyActionMode, and any
     * other item returns false.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_all_deselect -> {
                mode.finish()
                true
            }
            else -> false
        }
    }

    /**
     * Runs however the mode ends, from deselect, an empty selection or a finished action; it calls
     * adapter.clear() and redraws all rows, but leaves the bottom navigation as it is.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        adapter.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Needs API 29. onDeleteAllowed and onRenameAllowed below must only be reached on Q and later.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onDeleteAllowed(entity: MediaEntity) {
        // Hands the approved entity to the store for deletion.
        store.actionCreator.deleteMedia(entity)
    }

    /**
     * A denial here and in onPermissionDenied is only logged; no state changes and nothing is
     * shown.
     */
    override fun onRecoveryPermissionDenied(entity: MediaEntity) {
        Logger.info("onRecoveryPermissionDenied")
    }

    /**
     * Like onDeleteAllowed, needs API 29; passes the approved new name and entity to the store.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onRenameAllowed(newName: String, entity: MediaEntity) {
        store.actionCreator.renameMedia(newName, entity)
    }

    override fun onPermissionDenied() {
        Logger.info("onSafRecoveryPermissionDenied")
    }

    /**
     * Passes the recoverable exception to the store to retry the rename.
     */
    override fun onLegacyRenameAllowed(recoverable: LegacyAccessException) {
        Logger.verbose("r rename")
        store.actionCreator.recoverableRename(recoverable)
    }

    /**
     * Passes every recovered exception in the list to the store to retry the deletes.
     */
    override fun onLegacyAccessRecovered(list: List<LegacyAccessException>) {
        Logger.verbose("r delete")
        store.actionCreator.recoverableDelete(list)
    }

    private fun animateMediaControllerIn() {
        // Runs only while the controller is GONE, so repeated true values from playing don't
        // restart it. The onAnimationStart override makes it VISIBLE.
        if (binding.mediaController.root.visibility == View.GONE) {
            // Fades alpha to 1 over 500 ms, starting from the 0 that animateMediaControllerOut
            // leaves behind.
            ViewCompat.animate(binding.mediaController.root)
                    .alpha(1.0f)
                    .setDuration(500L)
                    .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                        override fun onAnimationStart(view: View?) {
                            view?.visibility = View.VISIBLE
                        }
                    })
                    .start()
        }
    }

    private fun animateMediaControllerOut() {
        // Runs only while VISIBLE. The onAnimationEnd override sets GONE, which lets animateMediaControllerIn
        // run again.
        if (binding.mediaController.root.visibility == View.VISIBLE) {
            // Fades out faster than the fade in, over 350 ms.
            ViewCompat.animate(binding.mediaController.root)
                    .alpha(0.0f)
                    .setDuration(350L)
                    .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                        override fun onAnimationEnd(view: View?) {
                            view?.visibility = View.GONE
                        }
                    })
                    .start()
        }
    }

    /**
     * Full blocking overlay with message text, used only for select-all.
     */
    private fun showLoadingViews() {
        binding.loadingMessage.visibility = View.VISIBLE
        binding.fileLoadingProgress.visibility = View.VISIBLE
        binding.blockScreen.visibility = View.VISIBLE
    }

    /**
     * Same overlay without the message, used while a page loads.
     */
    private fun showFileLoadingViews() {
        binding.loadingMessage.visibility = View.GONE
        binding.fileLoadingProgress.visibility = View.VISIBLE
        binding.blockScreen.visibility = View.VISIBLE
    }

    /**
     * Hides all three overlay views once select-all results arrive.
     */
    private fun hideLoadingOverlay() {
        binding.loadingMessage.visibility = View.GONE
        binding.fileLoadingProgress.visibility = View.GONE
        binding.blockScreen.visibility = View.GONE
    }

    /**
     * Hides the same three views when pageLoading turns false.
     */
    private fun hideLoadingViews() {
        binding.loadingMessage.visibility = View.GONE
        binding.fileLoadingProgress.visibility = View.GONE
        binding.blockScreen.visibility = View.GONE
    }

    /**
     * Runs only while GONE, so repeated selection changes don't restart it; it fades from the
     * alpha 0 left by animateBottomNavigationOut to 1 over 500 ms and makes the view VISIBLE as
     * the fade starts.
     */
    private fun animateBottomNavigationIn() {
        if (binding.bottomNavigation.visibility == View.GONE) {
            ViewCompat.animate(binding.bottomNavigation)
                    .alpha(1.0f)
                    .setDuration(500L)
                    .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                        override fun onAnimationStart(view: View?) {
                            view?.visibility = View.VISIBLE
                        }
                    })
                    .start()
        }
    }

    private fun animateBottomNavigationOut() {
        // Runs only while VISIBLE. The onAnimationEnd override sets GONE, which re-arms
        // animateBottomNavigationIn.
        if (binding.bottomNavigation.visibility == View.VISIBLE) {
            // A 350 ms fade to alpha 0, leaving that alpha for the next fade in.
            ViewCompat.animate(binding.bottomNavigation)
                    .alpha(0.0f)
                    .setDuration(350L)
                    .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                        override fun onAnimationEnd(view: View?) {
                            view?.visibility = View.GONE
                        }
                    })
                    .start()
        }
    }
}
