/*
 * Shows one claim's detail as a vertical list. The view gets a back button and a
 * CompensationDetailAdapter on its RecyclerView. When mClaimId is set, it also gets a coroutine
 * built by loadDataFromNetBlock with this fragment. mClaimId must be assigned before the view is
 * prepared, since onViewPrepared reads it only once.
 */
package com.velmebex.common.compensation

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import com.velmebex.express.my.R as Res

class CompensationDetailFragment : BaseFragment() {
    private lateinit var mCompensationDetailAdapter: CompensationDetailAdapter
    var mClaimId: String? = null

    private fun initPageViews() {
        mCompensationDetailAdapter = CompensationDetailAdapter()
        view!!.findViewById<RecyclerView>(Res.id.scheduleRecyclerView).adapter = mCompensationDetailAdapter
        view!!.findViewById<RecyclerView>(Res.id.scheduleRecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    private fun loadDataFromNet(claimId: String) {
        // launchWhenCreated runs the block in the fragment's lifecycleScope only while the
        // lifecycle is at least CREATED, and the scope cancels it when the lifecycle is destroyed.
        lifecycleScope.launchWhenCreated(loadDataFromNetBlock(claimId, this))
    }
    override fun getLayoutRes(): Int {
        return R.layout.fragment_compensation_detail
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onViewPrepared(savedView: View?, savedInstanceState: Bundle?) {
        view!!.findViewById<TitleBar>(Res.id.titleBar).back.setOnClickListener { _mActivity.onBackPressed() }
        if (mClaimId != null) loadDataFromNet(mClaimId!!)
        initPageViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
