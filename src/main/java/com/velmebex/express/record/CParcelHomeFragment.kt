package com.velmebex.express.record

import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.KAParcelHomeFragment
import javax.inject.Inject

/** The consumer's parcel tab: its own sent and received parcel pages. */
class CParcelHomeFragment @Inject constructor() : KAParcelHomeFragment() {
    override fun getSendFragment(): BaseFragment = CMySendFragment()

    override fun getReceiverFragment(): BaseFragment = CMyReceiverFragment()
}
