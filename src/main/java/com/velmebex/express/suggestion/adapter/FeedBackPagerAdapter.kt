/*
 * Backs a two-tab pager: the complaint list first and the suggestion list second, with titles
 * taken from string resources in the same order. getItem logs a tab event each time the pager asks
 * for a page, then returns the prebuilt fragment. The page count comes from fragmentList, and
 * titles are looked up by the same index.
 */
package com.velmebex.express.suggestion.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velmebex.common.HomeLogReporter
import com.velmebex.express.my.R
import com.velmebex.express.suggestion.ComplaintListFragment
import com.velmebex.express.suggestion.FeedBackListFragment

/**
 * 反馈中心fragment适配器
 */
class FeedBackPagerAdapter(context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Property initializers run in declaration order, so both fragments exist before the init
     * block fills the titles.
     */
    var fragmentList: List<Fragment> = initPageFragments()
    private var fragmentTitle: List<String> = emptyList()

    init {
        // Title order must match fragmentList: index 0 is the complaint title and index 1 the
        // suggestion title.
        fragmentTitle += arrayListOf(context.getString(R.string.question_complaint), context.getString(R.string.question_suggestion))
    }

    private fun initPageFragments(): List<Fragment> {
        return arrayListOf(ComplaintListFragment(),
                FeedBackListFragment())
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        // Position 0 reports the complaint-tab event; every other position reports the
        // suggestion-tab event.
        HomeLogReporter.report(
            if (position == 0) "A050101_Complain_tab" else "A050102_Advice_tab"
        )
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragmentTitle[position]
    }

}
