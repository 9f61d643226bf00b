/*
 * Inflates the move layout and, once its activity is created, tells the host that the session is
 * active. The host is captured in onAttach only if it implements MoveFragmentListener. Otherwise a
 * message is logged, the listener stays null, and the later call is skipped by the safe call.
 * Because onAttach runs before onActivityCreated, the listener is already known when it is used.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import dagger.android.support.DaggerFragment
import jp.gr.java_conf.gibsonnishi.databinding.SingleViewBaseBinding
import jp.gr.java_conf.gibsonnishi.flux.binding.autoCleared
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R

class MoveFragment : DaggerFragment() {
    private var binding: SingleViewBaseBinding by autoCleared()
    private var actionListener: MoveFragmentListener? = null

    companion object {
        fun newInstance() = MoveFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // This fragment passes true while MoveStatusFragment passes false, so switching between
        // the two flips the host's session flag.
        actionListener?.setSessionActive(true)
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
        Logger.debug("MoveFragment session_start")
        // The binding must be assigned here, before later lifecycle steps read it; attachToParent
        // is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_move, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        Logger.debug("MoveFragment session_end")
        super.onDestroyView()
    }
}
