/*
 * Feeds a ViewPager three fragments and their tab titles through FragmentPagerAdapter. Fragments
 * come from initPageFragments when the object is built, and titles come from string resources in
 * init. The count follows fragmentList, while getPageTitle indexes fragmentTitle by the same
 * position, so both lists must stay the same length.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velmebex.common.record.MyParcelListFragment
import com.velmebex.common.record.MyOtherParcelListFragment as OtherParcelListFragment
import com.velmebex.common.record.MyReceivedParcelListFragment as ReceivedParcelListFragment
import com.velmebex.express.my.R

open class MyParcelPagerAdapter(context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    /**
     * Filled while this class is constructed, before any subclass's own properties are
     * initialized, so an override of initPageFragments runs at that point.
     */
    protected open var fragmentList: List<Fragment> = initPageFragments()

    private var fragmentTitle: List<String> = emptyList()

    init {
        // Titles are added in the order delivering, received, other, matching the fragment order
        // by position.
        fragmentTitle =
            fragmentTitle.plus(
                arrayListOf(
                    context.getString(R.string.package_delivering),
                    context.getString(R.string.package_received),
                    context.getString(R.string.package_other)
                )
            )
    }

    open fun initPageFragments(): MutableList<Fragment> {
        return arrayListOf<Fragment>(
            MyParcelListFragment(),
            ReceivedParcelListFragment(),
            OtherParcelListFragment()
        )
    }

    override fun getCount(): Int {
        // If an override returns more than three fragments, getPageTitle throws for the extra
        // positions.
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragmentTitle[position]
    }
}
