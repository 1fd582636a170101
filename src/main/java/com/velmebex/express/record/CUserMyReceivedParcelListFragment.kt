package com.velmebex.express.record

import dagger.hilt.android.AndroidEntryPoint

/** The consumer's sent parcels that were received (page type 2). */
@AndroidEntryPoint(CUserMyParcelListFragment::class)
class CUserMyReceivedParcelListFragment : Hilt_CUserMyReceivedParcelListFragment() {
    override fun pageType(): Int = 2
}
