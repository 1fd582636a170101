/*
 * Supplies MyParcelPagerAdapter with the two page fragments of the consumer's sent-parcel screen,
 * passing the context and fragment manager through unchanged.
 */
package com.velmebex.express.record.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velmebex.enterpriseuser.record.adapter.MyParcelPagerAdapter
import com.velmebex.express.record.CUserMyParcelListFragment
import com.velmebex.express.record.CUserMyReceivedParcelListFragment

/** The consumer's sent parcel tabs: on their way and received. */
class CMyParcelPagerAdapter(context: Context, fm: FragmentManager) : MyParcelPagerAdapter(context, fm) {
    /**
     * Each call builds new fragment instances, and the list order, on their way first and received
     * second, is the order handed to the parent adapter.
     */
    override fun initPageFragments(): MutableList<Fragment> =
        arrayListOf(CUserMyParcelListFragment(), CUserMyReceivedParcelListFragment())
}
