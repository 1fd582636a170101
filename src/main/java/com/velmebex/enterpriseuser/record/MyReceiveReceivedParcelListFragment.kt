package com.velmebex.enterpriseuser.record

import dagger.hilt.android.AndroidEntryPoint

/** The parcels sent to the user that it received (signed): page type 2 of "SEND_TO_ME". */
@AndroidEntryPoint(MyReceiveParcelListFragment::class)
open class MyReceiveReceivedParcelListFragment : Hilt_MyReceiveReceivedParcelListFragment() {
    override fun pageType(): Int = 2
}
