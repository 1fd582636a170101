package com.velmebex.express.record

import dagger.hilt.android.AndroidEntryPoint

/** The other parcels sent to the consumer (page type 3). */
@AndroidEntryPoint(CMyReceiveOtherDeliveringParcelListFragment::class)
class CMyReceiveOtherParcelListFragment : Hilt_CMyReceiveOtherParcelListFragment() {
    override fun pageType(): Int = 3
}
