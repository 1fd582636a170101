/*
 * Supplies the receive tab's consumer parts: a CMyReceiverParcelAdapter for the pager, and a
 * search action that opens CReceivePackageSearchFragment in UserShellActivity.
 */
package com.velmebex.express.record

import com.velmebex.enterpriseuser.record.MyReceiveFragment
import com.velmebex.enterpriseuser.record.adapter.MyParcelPagerAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.record.adapter.CMyReceiverParcelAdapter
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.internals.AnkoInternals

/** The parcels sent to the consumer: its own list pages and its own search. */
@AndroidEntryPoint(MyReceiveFragment::class)
class CMyReceiverFragment : Hilt_CMyReceiverFragment() {
    override fun getViewPagerAdapter(): MyParcelPagerAdapter = CMyReceiverParcelAdapter(_mActivity, childFragmentManager)

    override fun toSearchParcelPage() {
        // Starts the activity with fragment_class_name as its one extra, so the search page gets
        // no params bundle and no result is awaited.
        AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java,
            arrayOf("fragment_class_name" to CReceivePackageSearchFragment::class.java.canonicalName))
    }
}
