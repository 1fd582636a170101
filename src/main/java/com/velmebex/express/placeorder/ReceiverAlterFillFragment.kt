/*
 * Base fragment for the form that edits an existing order. placeOrderData renames the title to the
 * modify text and requests the order detail using the id of the OrderListData passed under
 * "parcelData". initListener observes that request so successful results reach
 * OrderDetailSuccessCallback, and it gives the send_view contact view SendContactsClickListener
 * plus a lambda that toasts cannotModify. initView sets whether the COD row is visible and how the
 * COD field accepts input, based on the cached user profiles.
 */
package com.velmebex.express.placeorder

import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.velmebex.express.my.R.id as ViewIds
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.record.OrderDetailData
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.widget.contacts.UniversalSendContactsView
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.numberinput.DecimalInputFilter
import com.velmebex.widget.titlebar.TitleBar
import result.ResultHandler
import toast.ToastUtils

abstract class ReceiverAlterFillFragment : BasePlaceOrderFragment() {

    var orderDetailData: OrderDetailData? = null

    override fun initListener() {
        super.initListener()
        requireView().findViewById<UniversalSendContactsView>(ViewIds.send_view).setClickLister(SendContactsClickListener){
            ToastUtils.userToast(this, getString(R.string.cannotModify))
        }
        // The observer is bound to this fragment's lifecycle, and ResultHandler.onSuccess forwards
        // only successful results.
        orderViewModel.getOrderDetail.observe(this, ResultObserver { it: SingleResult<OrderDetailData> ->
            ResultHandler.onSuccess(it, OrderDetailSuccessCallback(this))
        })
    }

    override fun initView() {
        val commonUser = userCacheService.commonUser()
        // For a common user the COD row's visibility follows register_cod_enabled. twoDecimalCod
        // stays unchanged when the profile is null.
        commonUser?.run {
            profile?.let { twoDecimalCod = it.support_two_decimal_cod_enabled }
            requireView().findViewById<LinearLayout>(ViewIds.llCod).visibility =
                    if (commonUser.profile?.register_cod_enabled == true) View.VISIBLE else View.GONE
        }

        // This block runs after the common-user block, so when both users are cached the ka
        // profile's cod_enabled and support_two_decimal_cod_enabled have the last word.
        val kaUser = userCacheService.kaUser()
        kaUser?.run {
            profile?.let { twoDecimalCod = it.support_two_decimal_cod_enabled }
            requireView().findViewById<LinearLayout>(ViewIds.llCod).visibility =
                    if (kaUser.profile?.cod_enabled == true) View.VISIBLE else View.GONE
        }
        // With two-decimal COD the field accepts decimals and gets DecimalInputFilter(2);
        // otherwise it accepts plain numbers only.
        if (twoDecimalCod) {
            requireView().findViewById<ClearImageEditText>(ViewIds.codInput).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            requireView().findViewById<ClearImageEditText>(ViewIds.codInput).filters = arrayOf(DecimalInputFilter(2))
        } else {
            requireView().findViewById<ClearImageEditText>(ViewIds.codInput).inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

    override fun placeOrderData() {
        requireView().findViewById<TitleBar>(ViewIds.fill_title).tvTitle.text = getString(R.string.modify)
        val parcelData = arguments?.getSerializable("parcelData")
        // Without the argument no request is sent. A non-null value of another type makes the cast
        // throw ClassCastException.
        if (parcelData != null) {
            orderViewModel.getOrderDetail((parcelData as OrderListData).id)
        }
    }

}
