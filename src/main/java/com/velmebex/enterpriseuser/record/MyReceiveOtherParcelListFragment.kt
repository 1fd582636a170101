package com.velmebex.enterpriseuser.record

import dagger.hilt.android.AndroidEntryPoint

/** The other parcels sent to the user (neither on their way nor received): page type 3 of "SEND_TO_ME". */
@AndroidEntryPoint(MyReceiveParcelListFragment::class)
open class MyReceiveOtherParcelListFragment : Hilt_MyReceiveOtherParcelListFragment() {
    override fun pageType(): Int = 3
}
