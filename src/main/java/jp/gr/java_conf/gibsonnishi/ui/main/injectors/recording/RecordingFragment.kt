/*
 * Drives the recording screen. It gets a fragment-scoped RecordingStore and an activity-scoped
 * MainStore from the injected factory, inflates the data-bound layout, and sends button clicks and
 * menu picks to the stores' action creators. The stores' LiveData values are observed against the
 * view lifecycle and copied into the views. Recording-state changes also push a color and a
 * toolbar title to the parent MainStore. Both stores must be assigned in onCreateView, because
 * onActivityCreated reads them right away.
 */
package jp.gr.java_conf.gibsonnishi.ui.main.injectors.recording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.databinding.RecordingFragmentBinding
import jp.gr.java_conf.gibsonnishi.di.presenter.RecordingController
import jp.gr.java_conf.gibsonnishi.flux.binding.autoCleared
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.main.MainStore

class RecordingFragment : DaggerFragment() {

  companion object Factory {
    fun create() = RecordingFragment()
  }

  @Inject
  lateinit var storeProvider: ViewModelFactory
  /**
   * Lateinit and assigned in onCreateView, so reading it from an earlier callback throws.
   */
  lateinit var store: RecordingStore
  private lateinit var parentStore: MainStore
  var binding: RecordingFragmentBinding by autoCleared()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    Logger.debug("RecordingFragment session_start")
    // Must come before onActivityCreated, whose listeners and observers all use this store.
    store = storeProvider.getFragmentViewModel(this, RecordingStore::class)
    parentStore = storeProvider.getActivityViewModel(
        requireActivity(), MainStore::class
    )
    binding = DataBindingUtil.inflate(inflater, R.layout.recording_fragment, container, false)
    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setHasOptionsMenu(true)
    binding.recordingButton.setOnClickListener { store.actionCreator.onRecordButtonClicked(this) }
    // The stop request is sent before the review dialog opens. Calling it when nothing is
    // recording is left to stopRecordingIfActive.
    binding.buttonRecDone.setOnClickListener {
      store.actionCreator.stopRecordingIfActive()
      store.actionCreator.showReviewDialog(this)
    }
    binding.bottomToolBar.setOnClickListener {
      parentStore.actionCreator.showMediaList(requireActivity())
    }

    // Each new settings text also starts a fresh recordable-time update, on top of the one made at
    // the end of setup.
    store.settingText.observeNotNull(viewLifecycleOwner) {
      binding.recordingInformation.text = it
      store.actionCreator.updateRecordableTime(requireContext())
    }
    store.elapsedTime.observeNotNull(viewLifecycleOwner) { binding.recordingTime.text = it }
    // Both subtitle and recordableTitle write into remainingTime, so whichever emits last is what
    // the label shows.
    store.subtitle.observeNotNull(viewLifecycleOwner) { binding.remainingTime.text = it }
    store.recordableTitle.observeNotNull(viewLifecycleOwner) { binding.remainingTime.text = it }
    store.message.observeNotNull(viewLifecycleOwner) { store.actionCreator.showSnackbar(binding.root, it) }
    // A new file path only refetches the latest recording title. It does nothing if the activity
    // is gone or finishing.
    store.filePath.observeNotNull(viewLifecycleOwner) {
      activity?.run {
        if (isFinishing.not()) {
          store.actionCreator.fetchLatestRecordingTitle()
        }
      }
    }
    store.errorCode.observeNotNull(viewLifecycleOwner) {
      store.actionCreator.showRecordingError(it)
    }
    store.recordingState.observeNotNull(viewLifecycleOwner) {
      Logger.verbose(it.toString())

      // Each state sets five things together. For example, PAUSED keeps the media list disabled
      // and Done enabled, calls setPaused(false), and pushes the pause color and title. STOP
      // re-enables the media list, disables Done and restores the app color and name. Any other
      // state changes nothing.
      when (it) {
        RecordingController.RecordingState.RECORDING -> {
          binding.bottomToolBar.isEnabled = false
          binding.buttonRecDone.isEnabled = true
          binding.recordingButton.setPaused(true)
          parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(), R.color.primary_rec))
          parentStore.actionCreator.dispatchTitle(getString(R.string.toolbar_recording_title))
        }
        RecordingController.RecordingState.PAUSED -> {
          binding.bottomToolBar.isEnabled = false
          binding.buttonRecDone.isEnabled = true
          binding.recordingButton.setPaused(false)
          parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(), R.color.primary_pause))
          parentStore.actionCreator.dispatchTitle(getString(R.string.toolbar_pause_title))
        }
        RecordingController.RecordingState.STOP -> {
          binding.bottomToolBar.isEnabled = true
          binding.buttonRecDone.isEnabled = false
          binding.recordingButton.setPaused(false)
          parentStore.actionCreator.changeColor(ContextCompat.getColor(requireContext(), R.color.primary))
          parentStore.actionCreator.dispatchTitle(getString(R.string.app_name))
        }
        else -> Unit
      }
    }
    store.latestRecord.observeNotNull(viewLifecycleOwner) {
      binding.bottomToolBar.subtitle = it
    }
    // Computes the recordable time once at setup, before any settings emission arrives.
    store.actionCreator.updateRecordableTime(requireContext())

    // Sends a visibility of false to the parent store each time this view is set up.
    parentStore.actionCreator.dispatchVisibility(false)
  }

  override fun onCreateOptionsMenu(
    menu: Menu,
    inflater: MenuInflater
  ) {
    inflater.inflate(R.menu.main, menu)
  }

  override fun onDestroyView() {
    Logger.debug("RecordingFragment session_end")
    super.onDestroyView()
  }

  /**
   * Returns true for every item, so this fragment claims all menu selections, including ones the
   * action creator does not handle.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    store.actionCreator.onMenuItemSelected(requireContext(), item)
    return true
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the bottom toolbar subtitle is refreshed after returning from
    // another screen.
    store.actionCreator.fetchLatestRecordingTitle()
  }
}
