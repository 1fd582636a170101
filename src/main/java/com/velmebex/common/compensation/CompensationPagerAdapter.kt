/*
 * Supplies a ViewPager with two fixed pages, a CompensatingFragment and a CompensatedFragment,
 * whose titles come from string resources at the same indices.
 */
package com.velmebex.common.compensation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velmebex.express.my.R

class CompensationPagerAdapter(context: Context, fm: FragmentManager): FragmentPagerAdapter(fm) {
    var fragmentTitle: List<String> = listOf()
    protected var fragmentList: ArrayList<CompensatingFragment> = ArrayList()

    init {
        fragmentList.add(CompensatingFragment())
        fragmentList.add(CompensatedFragment())
        // Index 0 is to_be_processed_ and index 1 is processed. getCount uses fragmentList's size,
        // so both lists must keep the same length and order.
        fragmentTitle = arrayOf(context.getString(R.string.to_be_processed_), context.getString(R.string.processed)).toList()
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragmentTitle[position]
    }
}
