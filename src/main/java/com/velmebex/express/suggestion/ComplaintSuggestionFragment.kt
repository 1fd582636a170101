/*
 * Shows the complaint and suggestion screen: a ViewPager with tabs filled by FeedBackPagerAdapter,
 * plus two buttons. Each button reports a log event and then pushes the complaint or suggestion
 * fragment. The title bar's back button finishes the host activity instead of popping this
 * fragment.
 */
package com.velmebex.express.suggestion

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velmebex.common.HomeLogReporter
import com.velmebex.express.my.R
import com.velmebex.express.suggestion.adapter.FeedBackPagerAdapter
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.titlebar.TitleBar
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.my.R as Res

/**
 * 请求投诉建议
 */
@AndroidEntryPoint(com.velmebex.core.fragment.BaseFragment::class)
class ComplaintSuggestionFragment : Hilt_ComplaintSuggestionFragment() {
    override fun getLayoutRes(): Int {
        return R.layout.fragment_complaint_suggestion_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Reading feedBackAdapter builds a new adapter, so this assignment creates the only
        // instance used here.
        requireView(). findViewById<ViewPager>(Res.id._ViewPager).adapter =  feedBackAdapter
        // Passing false as autoRefresh means the tab titles are read when setup runs and are not
        // rebuilt later when the adapter's data changes.
        requireView(). findViewById<TabLayout>(Res.id._tab_cs).setupWithViewPager(requireView(). findViewById<ViewPager>(Res.id._ViewPager), false)

        requireView(). findViewById<TextView>(Res.id._go_complaint).clickWithTrigger {
            // The event is reported before navigating, so it is logged even if starting the next
            // fragment fails.
            HomeLogReporter.report("A050103_Complain_btn")
            start(PreComplaintFragment())
        }

        requireView(). findViewById<TextView>(Res.id._go_suggestion).clickWithTrigger {
            HomeLogReporter.report("A050104_Advice_btn")
            start(SuggestionFragment())
        }

        requireView(). findViewById<TitleBar>(Res.id._cs_title).back.clickWithTrigger {
            _mActivity.finish()
        }
    }




    /**
     * This is a getter, not a stored field, so every read builds a new FeedBackPagerAdapter on
     * childFragmentManager, which keeps the page fragments scoped to this fragment.
     */
    private val feedBackAdapter: PagerAdapter
        get() = FeedBackPagerAdapter(_mActivity, childFragmentManager)
}
