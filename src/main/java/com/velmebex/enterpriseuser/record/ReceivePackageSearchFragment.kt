/*
 * Package search screen for parcels sent to the user, searching with type "SEND_TO_ME" through
 * orderViewModel. A search shows a non-cancelable loading dialog, and the observers registered in
 * initObserve dismiss it and render results or errors. Adapter actions open the detail, show an
 * evaluation, start an evaluation, or run the not-received flow. In that flow a phoneDetail
 * request leads to a NotReceiveOperationDialog, whose callback saves a customer inquiry. As the
 * evaluation dialog's CommitSuccess callback, it reruns the current search after a successful
 * evaluation.
 */
package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.view.View
import com.velmebex.common.evaluate.CommitSuccess
import com.velmebex.common.evaluate.DeliveryEvaluateFragment
import com.velmebex.common.evaluate.DisplayDeliveryEvaluateFragment
import com.velmebex.core.net.ErrorResult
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
import toast.ToastUtils
import result.ResultHandler
import com.velmebex.express.my.R.id as ViewIds

class ReceivePackageSearchFragment : PackageSearchFragment(), CommitSuccess {
    /**
     * Parcel number from the latest not-received tap; the phoneDetail observer reads it when the
     * response arrives.
     */
    var mPno: String? = null

    init {
        // Set in init, so the flag is already true when the superclass first reads it.
        isReceiveParcel = true
    }

    override fun initAdapter(): MyParcelListAdapter {
        // The row operation dialog gets bothVisible only for state 1 or 2, and always uses type 2.
        val sendToMeAdapter = SendToMeAdapter(true) {
            OperationDialog(
                _mActivity,
                pno = it.pno,
                bothVisible = it.state == 2 || it.state == 1,
                type = 2
            )
        }
        sendToMeAdapter.setOnItemClickListener(object :  MyParcelListAdapter.OnItemClickListener{
            override fun onItemClick(item: OrderListData, view: View?) {
                toDetailFragment(item)
            }

            // Sending a package again has no action in this list.
            override fun packageAgain(item: OrderListData, position: Int) {

            }

            override fun seeEvaluate(item: OrderListData, position: Int) {
                val timeDialog = DisplayDeliveryEvaluateFragment()
                timeDialog.mOrderOrPnoKey = item.recent_pno
                timeDialog.orderListData = item
                //显示DialogFragment
                timeDialog.show(_mActivity.supportFragmentManager, "dialog_fragment")
            }

            override fun toEvaluate(item: OrderListData, position: Int, starNumber: Float) {
                // Arguments travel under fixed bundle keys, and callBack points back here so
                // commit runs after submission.
                val timeDialog = DeliveryEvaluateFragment()
                val bundle = Bundle()
                bundle.putString("submitKey", item.recent_pno)
                bundle.putFloat("chooseStarNumber", starNumber)
                bundle.putInt("position", position)
                bundle.putSerializable("OrderListData", item)
                timeDialog.setArguments(bundle)
                timeDialog.callBack = this@ReceivePackageSearchFragment
                //显示DialogFragment
                timeDialog.show(_mActivity.supportFragmentManager, "dialog_fragment")
            }
        })
        sendToMeAdapter.setNotReceiveParcelListener(object : MyParcelListAdapter.NotReceiveParcelListener{
            override fun feedBack(item: OrderListData, view: View?, position: Int) {
                // A value of 1 means the platform is already handling the claim, so only a toast
                // is shown; 2 starts the phone detail lookup; any other value does nothing.
                if (item.signed_not_received_enabled == 1) {
                    ToastUtils.userToast(
                        this@ReceivePackageSearchFragment,
                        getString(R.string.platform_processing)
                    )
                } else if (item.signed_not_received_enabled == 2) {
                    mPno = item.pno
                    // A new non-cancelable dialog is created per tap; the phoneDetail observer
                    // dismisses it.
                    loadingDialog = LoadingDialog(_mActivity)
                    loadingDialog?.setCancelable(false)
                    loadingDialog?.show()
                    orderViewModel.phoneDetail(item.pno)
                }
            }
        })
        return sendToMeAdapter
    }

    override fun getSearchReturnInfo(searchContent: String) {
        // History is saved before the request; the parcelSearch observer dismisses the dialog.
        saveSearchHistory(searchContent)
            loadingDialog = LoadingDialog(_mActivity)
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
            orderViewModel.parcelSearch(ParcelSearchBody(searchContent, findType()))
    }

    override fun commit(dataPosition: Int?) {
        // Null or negative positions skip the refresh.
        if (dataPosition == null) {
            return
        }
        if (dataPosition > -1) {
            val searchInfoInput = requireView().findViewById<ClearImageEditText>(ViewIds.searchInfoInput)
            if (!searchInfoInput.text.isNullOrEmpty()) {
                if (searchInfoInput.text.toString().trim().isNotEmpty()) {
                    // Waits 500 ms before searching again with the trimmed input; a blank input
                    // means no refresh.
                    searchInfoInput.postDelayed({
                        // The view may be destroyed during the delay, so the search is skipped
                        // then.
                        if (view == null) return@postDelayed
                        getSearchReturnInfo(
                            searchInfoInput.text.toString().trim()
                        )
                    }, 500)
                }
            }
        }
    }

    override fun initObserve() {
        orderViewModel.parcelSearch.observe(this, ResultObserver<List<OrderListData>> {
            loadingDialog?.dismiss()
            // The success branch marks every result with package_status = 1 before display and
            // does nothing for an empty list; failures become an ErrorResult for
            // successEmptyDisplay.
            ResultHandler.onFail(ResultHandler.onSuccess(it, { _, message, data ->
                if (data.isNotEmpty()) {
                    for (orderListData in data) {
                        orderListData.package_status = 1
                    }
                    returnSuccessDisplay(data)
                }
            }), { errorCode, errorMessage ->
                val errorResult = ErrorResult()
                errorResult.code= errorCode
                errorResult.message= errorMessage
                successEmptyDisplay(errorResult)
            })
        })
        // Only success is handled here, with a toast confirming that the platform is processing.
        mViewModel.saveCustomerInquiry.observe(this, ResultObserver<Any> {
            ResultHandler.onSuccess(it){
                _, _, _ ->
                ToastUtils.userToast(
                    this@ReceivePackageSearchFragment,
                    getString(R.string.platform_processing_success)
                )
            }
        })
        orderViewModel.phoneDetail.observe(this, ResultObserver<PhoneDetail> {
            loadingDialog?.dismiss()
            ResultHandler.onSuccess(it, { _, message, data ->
                if (data != null) {
                    // Opened only when detail data is present; the dialog's returned value is
                    // wrapped in SaveCustomerInquiryBody, and the save result reaches the
                    // saveCustomerInquiry observer.
                    NotReceiveOperationDialog(_mActivity, mPno, data, { its ->
                        mViewModel.saveCustomerInquiry(
                            SaveCustomerInquiryBody(
                                its
                            )
                        )
                    })
                }

            })
        })
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        val searchInfoInput = requireView().findViewById<ClearImageEditText>(ViewIds.searchInfoInput)
        searchInfoInput.hint = getString(R.string.myPackageSearchHint_)
    }

    override fun findType(): String {
        // This value is passed as the search type in every ParcelSearchBody built by
        // getSearchReturnInfo.
        return "SEND_TO_ME" // 发给我的
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
