package com.velmebex.common.record

import dagger.hilt.android.AndroidEntryPoint

/** The other sent parcels (neither on their way nor received): page type 3 of "MY_SEND". */
@AndroidEntryPoint(MyParcelListFragment::class)
open class MyOtherParcelListFragment : Hilt_MyOtherParcelListFragment() {
    override fun pageType(): Int = 3
}
