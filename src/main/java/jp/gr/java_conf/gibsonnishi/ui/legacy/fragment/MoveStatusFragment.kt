/*
 * Shows the legacy-file move's progress by observing LegacyFilesViewModel's progress text, current
 * file name and completed percent, and writing them into the progress layout. The view model is
 * fetched lazily, so it is first created in onActivityCreated, after Dagger has injected the
 * factory during onAttach. The host is captured in onAttach if it implements MoveFragmentListener,
 * and it is then told that the session is inactive.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import jp.gr.java_conf.gibsonnishi.base.extensions.observeNotNull
import jp.gr.java_conf.gibsonnishi.core.ResourceProvider
import jp.gr.java_conf.gibsonnishi.databinding.ProgressItemBinding
import jp.gr.java_conf.gibsonnishi.flux.binding.autoCleared
import jp.gr.java_conf.gibsonnishi.flux.di.ViewModelFactory
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import jp.gr.java_conf.gibsonnishi.ui.legacy.LegacyFilesViewModel

class MoveStatusFragment : DaggerFragment() {
    private var binding: ProgressItemBinding by autoCleared()
    private var actionListener: MoveFragmentListener? = null

    @Inject
    lateinit var resourceProvider: ResourceProvider

    @Inject
    lateinit var storeProvider: ViewModelFactory

    /**
     * Lazy, so storeProvider is read only after injection has filled it; the view model is scoped
     * to this fragment.
     */
    private val viewModel: LegacyFilesViewModel by lazy {
        storeProvider.getFragmentViewModel(this, LegacyFilesViewModel::class)
    }

    companion object {
        fun newInstance() = MoveStatusFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        actionListener?.setSessionActive(false)

        // Registered after onCreateView, so binding is already assigned when these observers write
        // to it.
        viewModel.progressText.observeNotNull(this) { binding.currentItems.text = it }
        viewModel.fileStatus.observeNotNull(this) { binding.name.text = it }
        // One percent feeds both views: 42 is formatted into the completed-percent string and also
        // sets the bar's progress to 42.
        viewModel.completed.observeNotNull(this) {
            binding.percent.text = resourceProvider.getFormattedString(R.string.legacy_files_status_completed_percent, it)
            binding.currentProgress.progress = it
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MoveFragmentListener) {
            actionListener = context
        } else {
            Logger.info("Implement fragmentActionListener in activity.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.debug("MoveStatusFragment session_start")
        // Assigning binding here is what makes it usable in onActivityCreated; the root is not
        // attached because the fragment manager adds it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_move_status, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        Logger.debug("MoveStatusFragment session_end")
        super.onDestroyView()
    }
}
