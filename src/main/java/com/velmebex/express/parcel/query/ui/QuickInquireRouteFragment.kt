package com.velmebex.express.parcel.query.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.query.adapter.CRouteAdapter
import com.velmebex.express.parcel.query.viewmodel.ParcelQueryViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_quick_inquire_route.*
import result.onFail
import result.onSuccess

/**
 * The parcel tracking page (ParcelQueryApi opens it): the number typed, or the one handed in
 * ("pno", e.g. scanned), is queried and its route shown; without a sign-in the query is public.
 */
@AndroidEntryPoint(BaseInquireRouteFragment::class)
class QuickInquireRouteFragment : Hilt_QuickInquireRouteFragment() {

    private val viewModel: ParcelQueryViewModel by viewModels()
    private val routeAdapter = CRouteAdapter("MY")

    override fun getLayoutRes(): Int = R.layout.fragment_quick_inquire_route

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        titleBar.back.setOnClickListener { pop() }
        titleBar.tvTitle.text = getString(R.string.home_tracking)
        routeRecycler.adapter = routeAdapter
        viewModel.queryResult.observe(viewLifecycleOwner, ResultObserver { result ->
            // An unknown number leaves the repository's message and an empty route.
            result.onSuccess { list -> routeAdapter.updateData(list.firstOrNull()?.parcel_routes.orEmpty(), list.firstOrNull()?.sign_info) }
                .onFail { routeAdapter.updateData(emptyList(), null) }
        })
        inquireBtn.setOnClickListener { query(inquireInput.text.toString().trim()) }
        arguments?.getString("pno")?.let {
            inquireInput.setText(it)
            query(it)
        }
    }

    private fun query(pno: String) {
        if (pno.isNotEmpty()) viewModel.queryParcel(pno, !userCacheService.hasLoginUser())
    }
}
