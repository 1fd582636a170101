/*
 * Supplies MyParcelPagerAdapter with the three page fragments of the parcels sent to the consumer,
 * passing the context and fragment manager through unchanged and adding nothing else.
 */
package com.velmebex.express.record.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velmebex.enterpriseuser.record.adapter.MyParcelPagerAdapter
import com.velmebex.express.record.CMyReceiveOtherDeliveringParcelListFragment
import com.velmebex.express.record.CMyReceiveOtherParcelListFragment
import com.velmebex.express.record.CMyReceiveReceivedParcelListFragment

/** The tabs of the parcels sent to the consumer: on their way, received, other. */
class CMyReceiverParcelAdapter(context: Context, fm: FragmentManager) : MyParcelPagerAdapter(context, fm) {
    /**
     * Returns a new mutable list of new fragment instances on every call, and the order
     * delivering, received, other is the order handed to the parent adapter.
     */
    override fun initPageFragments(): MutableList<Fragment> = arrayListOf(
        CMyReceiveOtherDeliveringParcelListFragment(),
        CMyReceiveReceivedParcelListFragment(),
        CMyReceiveOtherParcelListFragment()
    )
}
