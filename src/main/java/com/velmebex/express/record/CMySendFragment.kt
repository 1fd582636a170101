package com.velmebex.express.record

import com.velmebex.enterpriseuser.record.MySendFragment
import com.velmebex.enterpriseuser.record.adapter.MyParcelPagerAdapter
import com.velmebex.express.record.adapter.CMyParcelPagerAdapter
import dagger.hilt.android.AndroidEntryPoint

/** The consumer's sent parcels: its own list pages, which open the consumer's parcel detail. */
@AndroidEntryPoint(MySendFragment::class)
class CMySendFragment : Hilt_CMySendFragment() {
    override fun getViewPagerAdapter(): MyParcelPagerAdapter = CMyParcelPagerAdapter(_mActivity, childFragmentManager)
}
