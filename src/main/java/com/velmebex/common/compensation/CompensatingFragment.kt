/*
 * Sets up the claim list once the view exists, then fetches page 1 of the claims in claimState and
 * fills the adapter. It also answers the adapter's callbacks: a non-empty tip opens an alert, and
 * a detail tap pushes CompensationDetailFragment for that claim. Subclasses change the state,
 * adapter and alert through the open members.
 */
package com.velmebex.common.compensation

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.record.MyParcelListFragment
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.alert

/**
 * The tab of parcels whose claim is being compensated: the list, a claim's detail, and the store
 * claim tip.
 */
@AndroidEntryPoint(MyParcelListFragment::class)
open class CompensatingFragment : Hilt_CompensatingFragment(), CompensationAdapter.ApplyCallBack {

    /** 1 being compensated, 2 compensated. */
    protected open val claimState = 1

    protected open fun createAdapter(): CompensationAdapter = CompensationAdapter()

    override fun getLayoutRes(): Int = R.layout.fragment_compensation_list

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // The fragment is registered as the adapter's ApplyCallBack before any data arrives, so
        // taps on the first rows already reach applyClick and viewDetail.
        val adapter = createAdapter().apply { setApplyClick(this@CompensatingFragment) }
        requireView().findViewById<RecyclerView>(R.id.compensationRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        lifecycleScope.launchWhenCreated {
            val response = compensationService().claimList(claimState, 1).awaitFlashResponse()
            val data = response?.data
            // A null response or a code other than 1 leaves the list as it was.
            if (response?.code == 1 && data != null) adapter.updateData(data)
        }
    }

    /** The claim's tip (when there is one) in an alert. */
    override fun applyClick(recordId: String?, tip: String?, orderListData: OrderListData) {
        // A null or empty tip opens nothing.
        if (!tip.isNullOrEmpty()) payOffTip(tip)
    }

    override fun viewDetail(recordId: String) {
        // The detail is started from the parent when that is a SupportFragment, and from this tab
        // otherwise.
        val detail = CompensationDetailFragment().apply { mClaimId = recordId }
        ((parentFragment as? SupportFragment) ?: this).start(detail)
    }

    override fun payOffTip(tip: String) {
        requireActivity().alert(CompensatingFragmentPayOffTip(tip, this)).show()
    }
}
