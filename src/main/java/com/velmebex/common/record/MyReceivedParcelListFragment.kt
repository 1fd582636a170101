package com.velmebex.common.record

import dagger.hilt.android.AndroidEntryPoint

/** The sent parcels that were received (signed): page type 2 of "MY_SEND". */
@AndroidEntryPoint(MyParcelListFragment::class)
open class MyReceivedParcelListFragment : Hilt_MyReceivedParcelListFragment() {
    override fun pageType(): Int = 2
}
