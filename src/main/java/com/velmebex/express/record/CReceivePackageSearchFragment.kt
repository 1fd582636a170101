/*
 * Runs a parcel search of type SEND_TO_ME from the search box and shows the results through the
 * inherited list display. getSearchReturnInfo saves the query, shows a non-cancellable loading
 * dialog and asks orderViewModel to search. initObserve then closes that dialog and sends the
 * result to returnSuccessDisplay or successEmptyDisplay. Adapter callbacks open the detail,
 * evaluation and operation dialogs. Not-received feedback stores currentPno and loads phone
 * details, then opens a dialog whose callback saves a customer inquiry. A committed evaluation
 * re-runs the current search after 500 ms so the list reflects it.
 */
package com.velmebex.express.record

import android.os.Bundle
import android.view.View
import com.velmebex.common.evaluate.CommitSuccess
import com.velmebex.common.evaluate.DeliveryEvaluateFragment
import com.velmebex.common.evaluate.DisplayDeliveryEvaluateFragment
import com.velmebex.core.net.ErrorResult
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.PackageSearchFragment as BasePackageSearchFragment
import com.velmebex.enterpriseuser.record.adapter.MyParcelListAdapter
import com.velmebex.enterpriseuser.record.adapter.SendToMeAdapter
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.NotReceiveOperationDialog
import com.velmebex.express.operation.OperationDialog
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.suggestion.SaveCustomerInquiryBody
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.ClearImageEditText
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import result.onFail
import result.onSuccess

@AndroidEntryPoint(BasePackageSearchFragment::class)
class CReceivePackageSearchFragment : Hilt_CReceivePackageSearchFragment(),CommitSuccess{
     /**
      * The flag is set in init, so it holds before any lifecycle method of the fragment runs.
      */
     init {
        isReceiveParcel = true
    }

    /**
     * Returns silently if the view is gone, which can happen because this runs from a delayed post
     * scheduled in commit.
     */
    private fun searchFromInput() {
        val input = view?.findViewById<ClearImageEditText>(R.id.searchInfoInput) ?: return
        getSearchReturnInfo(input.text.toString().trim())
    }
    /**
     * Parcel number of the row whose not-received feedback is in progress; a second feedback
     * before the phone details arrive replaces it.
     */
    private var currentPno: String?=null

    /**
     * Called by the evaluation dialog after a submit. It skips the refresh when the position is
     * null or negative or the input is blank (for example "  " trims to empty), so no search runs
     * with an empty query. Otherwise it searches the current text again after 500 ms.
     */
    override fun commit(dataPosition: Int?) {
        if(dataPosition == null || dataPosition <= -1 || requireView().findViewById<ClearImageEditText>(R.id.searchInfoInput).text.isNullOrEmpty() ||
            requireView().findViewById<ClearImageEditText>(R.id.searchInfoInput).text.toString().trim().isNullOrEmpty()
        ) return
        requireView().findViewById<ClearImageEditText>(R.id.searchInfoInput)?.postDelayed( {searchFromInput()}, 500)
    }

    /**
     * Sent as the search type in every ParcelSearchBody built here.
     */
    override fun findType(): String = "SEND_TO_ME"

    /**
     * Each search replaces loadingDialog with a new non-cancellable one, and only the parcelSearch
     * observer dismisses it, so the screen stays blocked until a result arrives.
     */
    override fun getSearchReturnInfo(searchContent: String) {
        saveSearchHistory(searchContent)

        loadingDialog = LoadingDialog(_mActivity).apply {
            setCancelable(false)
            show()
        }

        orderViewModel.parcelSearch(ParcelSearchBody(searchContent, findType()))

    }

    override fun initAdapter(): MyParcelListAdapter {
        // The row operation dialog shows both actions only when state is 1 or 2, and it always
        // uses type 2.
        return SendToMeAdapter(true,{ data: OrderListData ->
            OperationDialog(_mActivity, pno = data.pno, bothVisible = data.state==2 || data.state==1, type = 2)
        }).apply {
            setOnItemClickListener(object : MyParcelListAdapter.OnItemClickListener {
                override fun onItemClick(data: OrderListData, view: View?) {
                    toDetailFragment(data)

                }

                override fun packageAgain(data: OrderListData, pos: Int) {

                }

                override fun seeEvaluate(data: OrderListData, pos: Int) {
                    val dialog2 = DisplayDeliveryEvaluateFragment()
                    // The shown evaluation is keyed by recent_pno, not by pno.
                    dialog2.mOrderOrPnoKey = data.recent_pno
                    dialog2.orderListData = data
                    dialog2.show(_mActivity.supportFragmentManager,"dialog_fragment")
                }

                // Passes the tapped star count and row position as arguments and sets this
                // fragment as callBack, which is how commit gets called after a submit.
                override fun toEvaluate(data: OrderListData, pos: Int, chooseStarNumber: Float) {
                    val dialog = DeliveryEvaluateFragment()
                    dialog.arguments = Bundle().apply {
                        putString("submitKey", data.recent_pno)
                        putFloat("chooseStarNumber", chooseStarNumber)
                        putInt("position", pos)
                        putSerializable("OrderListData",data)
                    }
                    dialog.callBack = this@CReceivePackageSearchFragment
                    dialog.show(_mActivity.supportFragmentManager,"dialog_fragment")
                }
            })
            setNotReceiveParcelListener(object : MyParcelListAdapter.NotReceiveParcelListener {
                override fun feedBack(data: OrderListData, view: View?, pos: Int) {
                    // A value of 1 only shows a processing toast, and 2 starts the phone-detail
                    // lookup; any other value does nothing.
                    when (data.signed_not_received_enabled) {
                        1 -> ToastUtils.userToast(this@CReceivePackageSearchFragment,getString(R.string.platform_processing))
                        2 -> {
                            currentPno = data.pno
                            loadingDialog = LoadingDialog(_mActivity)
                            loadingDialog?.setCancelable(false)
                            loadingDialog?.show()
                            orderViewModel.phoneDetail(data.pno)
                        }
                    }
                }

            })
        }
    }


    override fun initObserve() {
        // On success with null or empty data, neither display method runs. A failure is wrapped in
        // an ErrorResult with its code and message for the empty display.
        orderViewModel.parcelSearch.observe(this, ResultObserver{ result ->
            loadingDialog?.dismiss()
            result.onSuccess { code, _, data ->
                data?.takeIf{it.isNotEmpty()}?.let {
                    returnSuccessDisplay(it)
                }
            }.onFail { code, message ->
                val errorResult = ErrorResult()
                errorResult.code = code
                errorResult.message = message
                successEmptyDisplay(errorResult)
            }
        })

        mViewModel.saveCustomerInquiry.observe(this, ResultObserver{ result->
            result.onSuccess { _, _, _ ->
                ToastUtils.userToast(this@CReceivePackageSearchFragment,getString(R.string.platform_processing_success))
            }
        })

        // Dismisses the dialog shown in feedBack, then opens the not-received dialog for the
        // stored currentPno. The value from its callback is sent as a customer inquiry, and the
        // saveCustomerInquiry observer above shows a toast when that succeeds.
        orderViewModel.phoneDetail.observe(this,ResultObserver{
            loadingDialog?.dismiss()
            it.onSuccess { _, _, data ->
                data?.let {
                    NotReceiveOperationDialog(_mActivity,currentPno,data, {
                        mViewModel.saveCustomerInquiry(SaveCustomerInquiryBody(it))
                    })
                }

            }

        })
    }

    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        super.onViewPrepared(view, bundle)
        // This runs after super.onViewPrepared, so this hint is the one left in place.
        requireView().findViewById<ClearImageEditText>(R.id.searchInfoInput).hint = getString(R.string.myPackageSearchHint_)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
