package com.velmebex.express.record

import dagger.hilt.android.AndroidEntryPoint

/** Parcels sent to the consumer that it received (page type 2). */
@AndroidEntryPoint(CMyReceiveOtherDeliveringParcelListFragment::class)
class CMyReceiveReceivedParcelListFragment : Hilt_CMyReceiveReceivedParcelListFragment() {
    override fun pageType(): Int = 2
}
