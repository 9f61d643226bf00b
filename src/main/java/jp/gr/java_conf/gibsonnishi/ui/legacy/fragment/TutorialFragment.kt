/*
 * Shows a four-page tutorial in a ViewPager with a SmartTabLayout tab strip and tells the attached
 * MoveFragmentListener whether the session is active. onAttach picks up the listener before
 * onActivityCreated uses it. The session is switched off when the pager is set up. It is switched
 * on again when the user reaches the last page or presses the second button. The first button
 * steps forward one page, and page changes decide which buttons stay visible.
 */
package jp.gr.java_conf.gibsonnishi.ui.legacy.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import jp.gr.java_conf.gibsonnishi.databinding.PagerBinding
import jp.gr.java_conf.gibsonnishi.flux.binding.autoCleared
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.myvoicememo.R
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems
import dagger.android.support.DaggerFragment

class TutorialFragment : DaggerFragment() {

    private var binding: PagerBinding by autoCleared()

    /**
     * Null when the attaching context doesn't implement the interface; every call through it is
     * then skipped.
     */
    private var actionListener: MoveFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Logger.debug("TutorialFragment session_start")

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tutorial, container, false)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        // Runs on each activity creation, so a recreated fragment starts inactive again even if
        // the last page was reached before.
        actionListener?.setSessionActive(false)

        val pagerItems = ViewPagerItems.with(requireContext()).apply {
            add("page 1", R.layout.page_one)
            add("page 2", R.layout.page_tow)
            add("page 3", R.layout.page_three)
            add("page 4", R.layout.page_four)
        }

        val adapter = ViewPagerItemAdapter(pagerItems.create())
        adapter.count

        binding.viewPager.adapter = adapter
        binding.tabLayout.setViewPager(binding.viewPager)

        // With four pages this is 3, the index at which the tutorial counts as finished.
        val lastPage = adapter.count - 1
        binding.tabLayout.setOnTabClickListener(object : SmartTabLayout.OnTabClickListener {
            override fun onTabClicked(position: Int) {
                // Tapping a tab jumps straight to its page, which also fires onPageSelected below.
                binding.viewPager.currentItem = position


            }
        })
        // Registered on the tab layout, which is bound to the pager above, so it receives the
        // pager's page changes.
        binding.tabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Reaching the last page turns the session on and hides both buttons. Leaving it
                // shows only the first button again; the second keeps whatever visibility it had.
                if (lastPage == position) {
                    actionListener?.setSessionActive(true)
                    binding.firstButton.visibility = View.INVISIBLE
                    binding.secondButton.visibility = View.INVISIBLE
                } else {
                    binding.firstButton.visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }
        })
        binding.firstButton.setOnClickListener {
            val currentItem = binding.viewPager.currentItem
            // Stops at the last page: on page 3 of pages 0 to 3, a click does nothing.
            if (lastPage > currentItem) {
                binding.viewPager.currentItem = currentItem + 1
            }
        }
        binding.secondButton.setOnClickListener {
            // Lets the user turn the session on without paging to the end; the button then hides
            // itself.
            actionListener?.setSessionActive(true)
            binding.secondButton.visibility = View.INVISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        when {
            context is MoveFragmentListener -> actionListener = context
            else -> Logger.info("Implement fragmentActionListener in activity.")
        }
    }

    override fun onDestroyView() {
        Logger.debug("TutorialFragment session_end")
        super.onDestroyView()
    }
}
