package com.velmebex.express.ui

import com.velmebex.core.fragment.BaseFragment
import android.os.Bundle
import androidx.fragment.app.viewModels
import material.MaterialActionApi
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.adapter.MaterialOrderAdapter
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.service.MaterialItem
import com.velmebex.express.service.MaterialOperation
import com.velmebex.express.service.MaterialOrderList
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.viewmodel.MaterialOrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_material_record_list_layout.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import com.velmebex.express.my.R
import result.onResponse
import result.onSuccess

@AndroidEntryPoint(BaseFragment::class)
class MaterialRecordListFragment : Hilt_MaterialRecordListFragment() {

    /**
     * Scoped to this fragment; every list and cancel request goes through it, and initObservers
     * consumes both results.
     */
    private val viewModel: MaterialOrderViewModel by viewModels()

    /**
     * The page most recently requested, not necessarily loaded. It is reset to 1 by
     * pull-to-refresh and after a cancellation, and is read again when the list result arrives, so
     * that result is tagged with the last requested page.
     */
    private var page = 1

    /** Last page whose list result arrived successfully; 0 until the first one does. */
    private var loadedPage = 0

    /**
     * Assigned in initRefresh and read in the list observer's success branch, so initRefresh must
     * run before any list result succeeds.
     */
    private lateinit var orderAdapter: MaterialOrderAdapter

    override fun getLayoutRes(): Int = R.layout.fragment_material_record_list_layout

    @Inject
    lateinit var materialActionApi: MaterialActionApi

    /**
     * The back button finishes the whole host activity rather than popping only this fragment.
     */
    override fun initListener() {
        titleBar.run {
            back.clickWithTrigger {
                _mActivity.finish()
            }
        }
    }

    /**
     * Handed to refresh_order in initRefresh, where it drives both gestures.
     */
    private val refreshListener =

        object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                // Sets the page after the last loaded one before the request, so the response is
                // paired with the new page number. Returning true tells the layout that loading more has begun.
                page = loadedPage + 1
                viewModel.orderList(page)
                return true
            }

            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                // Pull-to-refresh restarts at page 1; loadedPage only becomes 1 once that response
                // succeeds.
                page = 1
                viewModel.orderList(page)
            }
        }


    /**
     * Builds the refresh header and the list adapter, whose click callback dispatches on the
     * operation passed for each item.
     */
    private fun initRefresh() {

        val refreshViewHolder = BGAMoocStyleRefreshViewHolder(context, true)
        refreshViewHolder.setOriginalImage(R.drawable.flash)
        refreshViewHolder.setUltimateColor(R.color.color_ffea)
        refreshViewHolder.setLoadingMoreText("more...")

        refresh_order.setRefreshViewHolder(refreshViewHolder)
        refresh_order.setDelegate(refreshListener)


        orderAdapter = MaterialOrderAdapter { operation: MaterialOperation, result: MaterialItem ->
            when (operation) {
                MaterialOperation.NEXT_ORDER -> {
                    // Pushes the next-order screen within the same host and passes the item under
                    // the material_detail key.
                    start(MaterialOrderFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("material_detail", result)
                        }
                    })
                }
                MaterialOperation.CANCEL -> {
                    // Nothing is sent until the user confirms; only the positive button shows the
                    // loading state and requests the cancellation by order id.
                    requireActivity().alert {
                        title = getString(R.string.material_tips)
                        message = getString(R.string.material_sure_cancel_order)
                        positiveButton(getString(R.string.confirm)) {
                            showLoading()
                            viewModel.orderCancel(result.order_id.toString())
                        }
                        negativeButton(getString(R.string.cancel)) {
                        }
                    }.show()
                }
                MaterialOperation.DETAIL -> {
                    // Opens MaterialOrderActivity with the detail fragment's class name and a
                    // params bundle carrying the item under the same material_detail key.
                    requireActivity().startActivity<MaterialOrderActivity>(Pair("fragment_class_name",
                        MaterialDetailFragment::class.java.canonicalName),
                        Pair("params", Bundle().apply {
                            putSerializable("material_detail", result)
                        }))
                }
                else -> {
                }
            }
        }
        recycler_order.adapter = orderAdapter
    }

    override fun initView() {
        initRefresh()
        // First load, with page still at its initial 1.
        viewModel.orderList(page)
    }

    override fun initObservers() {
        viewModel.orderList.observe(this, ResultObserver { it: SingleResult<MaterialOrderList> ->
            onResponse(it) {
                // Both indicators are ended on any response, success or failure, so whichever
                // gesture started the request stops.
                refresh_order.endRefreshing()
                refresh_order.endLoadingMore()
            }
            onSuccess(it) { _, _, data ->
                loadedPage = page
                // The page number goes to the adapter along with the data.
                orderAdapter.setData(page, data)
            }
        })
        // Dismisses the loading state shown by the confirm button, whatever the outcome.
        viewModel.orderCancel.observe(this, ResultObserver { it: SingleResult<Any> ->
            onResponse(it) { dismissLoading() }
            // reload the first page after a cancellation
            onSuccess(it) { _, _, _ ->
                page = 1
                viewModel.orderList(page)
            }
        })
    }
}
