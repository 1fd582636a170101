/*
 * Lists parcels sent to the current user, one page at a time, on top of the common parcel list
 * fragment. loadDataFromNet asks orderViewModel for a page of type SEND_TO_ME. The parcelInfoList
 * observer stops the refresh indicators, sets package_status 1 on each parcel, and gives the page
 * to the adapter. The adapter replaces the list on page 1 and appends later pages. The adapter's
 * callback builds an OperationDialog for a parcel. The phoneDetail observer opens a
 * NotReceiveOperationDialog, whose callback saves a customer inquiry, and a successful save shows
 * a toast and reloads page 1.
 */
package com.velmebex.enterpriseuser.record

import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.common.record.MyParcelListFragment as BaseParcelListFragment
import com.velmebex.enterpriseuser.record.adapter.SendToMeAdapter
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.NotReceiveOperationDialog
import com.velmebex.express.operation.OperationDialog
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.express.suggestion.SaveCustomerInquiryBody
import dagger.hilt.android.AndroidEntryPoint
import toast.userToast
import result.onResponse
import result.onSuccess
import com.velmebex.express.my.R.id as ViewIds

/**
 * 我的包裹-收到的包裹
 */
@AndroidEntryPoint(BaseParcelListFragment::class)
open class MyReceiveParcelListFragment : Hilt_MyReceiveParcelListFragment() {
    init {
        // The adapter is created in init, before any view exists. The dialog's bothVisible
        // flag is true only for states 1 and 2.
        mParcelListAdapter = SendToMeAdapter { parcel ->
            OperationDialog(
                _mActivity,
                pno = parcel.pno,
                bothVisible = parcel.state == 2 || parcel.state == 1,
                type = 2,
            )
        }
        isReceiveParcel = true
    }

    /**
     * Sent as the list type in every ParcelInfoListBody that loadDataFromNet builds.
     */
    override fun findType() = "SEND_TO_ME"

    override fun initObserve() {
        // Both refresh indicators are stopped before the success branch. pageFailed(sub) is called
        // for every result that arrives, not only failures.
        orderViewModel.parcelInfoList.observe(this, ResultObserver { sub ->
            sub.onResponse {
                view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endRefreshing()
                view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endLoadingMore()
            }.onSuccess { code, _msg, data ->
                isLastPage = data.last_page
                data.parcel_info_simples.forEach {
                    // Every parcel on this list gets package_status 1 before it reaches the
                    // adapter, whatever value it arrived with.
                    it.package_status = 1
                }
                // A page after the first is appended, as the base list does (mCurrentPage > 1).
                mParcelListAdapter.updateData(data.parcel_info_simples, mCurrentPage > 1)
            }
            pageFailed(sub)
        })
        mViewModel.saveCustomerInquiry.observe(this, ResultObserver { sub ->
            sub.onSuccess { _, msg, _ ->
                userToast(getString(R.string.platform_processing_success))
                // Reset before reloading, so the next page is not appended: for example, page 1
                // gives mCurrentPage > 1 as false, so the list is replaced.
                mCurrentPage = 1
                loadDataFromNet(1)
            }
        })
        orderViewModel.phoneDetail.observe(this, ResultObserver {
            it.onSuccess { _, msg, res ->
                if (res != null) {
                    NotReceiveOperationDialog(_mActivity, mPno, res,
                        { its -> mViewModel.saveCustomerInquiry(SaveCustomerInquiryBody(its)) })
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadDataFromNet(page: Int) {
        // The indicators are stopped before each request. For example, loadDataFromNet(1) after a
        // saved inquiry sends page 1, pageType() and SEND_TO_ME.
        view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endRefreshing()
        view?.findViewById<BGARefreshLayout>(ViewIds.rl_refresh)?.endLoadingMore()
        orderViewModel.parcelInfoList(ParcelInfoListBody(page, pageType(), findType()))
    }

}
