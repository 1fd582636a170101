/*
 * Supplies the three pages of the parcels-sent-to-me tabs to the shared pager adapter.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velmebex.enterpriseuser.record.MyReceiveOtherParcelListFragment
import com.velmebex.enterpriseuser.record.MyReceiveParcelListFragment
import com.velmebex.enterpriseuser.record.MyReceiveReceivedParcelListFragment

/** The tabs of the parcels sent to the user: on their way, received, other. */
open class MyReceiverParcelAdapter(context: Context, fm: FragmentManager) : MyParcelPagerAdapter(context, fm) {
    /**
     * The order sets the tab index: 0 is on their way, 1 is received (the index
     * index2SecondFragment selects), and 2 is other. Each call builds new fragments.
     */
    override fun initPageFragments(): MutableList<Fragment> = arrayListOf(
        MyReceiveParcelListFragment(),
        MyReceiveReceivedParcelListFragment(),
        MyReceiveOtherParcelListFragment()
    )
}
