/*
 * Receiver-editing screen for changing an existing parcel order. It adds an address-book picker
 * and a submit step to the inherited receiver form. saveData checks the declared goods value for
 * air shipments and copies the typed receiver fields into orderData. It then packs orderData into
 * one BAlterSubmitBody and sends it through orderViewModel.bAlterParcelInfo. initListener observes
 * that same LiveData, so a successful submit closes the hosting activity.
 */
package com.velmebex.express.placeorder

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.velmebex.express.placeorder.ReceiverAlterFillFragment as BaseReceiverAlterFragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import org.jetbrains.anko.internals.AnkoInternals
import profile.AppProfileUtils
import result.ResultHandler
import toast.ToastUtils

/**
 * @FileName:
 *          com.velmebex.express.placeorder.BReceiverAlterFillFragment
 */
@AndroidEntryPoint(BaseReceiverAlterFragment::class)
class BReceiverAlterFillFragment : Hilt_BReceiverAlterFillFragment() {

    /**
     * Calls the base listeners first, then adds the address-book entry and the submit-result
     * observer.
     */
    override fun initListener() {
        super.initListener()

        // Opens BChooseReceiverFragment inside UserShellActivity, passing a localized title in the
        // "params" bundle. The result comes back under request code 20001, so any result handling
        // keyed on that code must keep the same number.
        requireView().findViewById<TextView>(R.id.address_from_books).clickWithTrigger {
            val bundle = Bundle()
            bundle.putString("title", getString(com.velmebex.express.my.R.string.chooseReceiverAddress))
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to BChooseReceiverFragment::class.java.canonicalName,
                        "params" to bundle
                    )
                ),
                20001
            )
        }

        // Bound to the fragment's own lifecycle, not the view's. A successful result from the call
        // made at the end of saveData finishes the activity; other results go to ResultHandler
        // without any local action.
        orderViewModel.bAlterParcelInfo.observe(this, ResultObserver {
            ResultHandler.onSuccess(it) { activity?.finish() }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Validates, fills orderData from the form, then submits. An early return on the air-transport
     * check means nothing is sent.
     */
    override fun saveData() {
        val cogsDeclaredValue =
            requireView().findViewById<AppCompatEditText>(R.id._cogs_declared_value).text.toString()

        // Only when air transport is on and NumberUtils.cogsValue returns true for the typed text,
        // the user gets a toast built from the "cogs_max_insure" profile value passed through
        // NumberUtils.divideCod, and saving stops.
        if (orderData.airTransport && NumberUtils.cogsValue(cogsDeclaredValue)) {
            val maxValue = AppProfileUtils.getCustomAppProfile("cogs_max_insure")
            var str = getString(com.velmebex.express.my.R.string.please_input_declared_value)
            str += String.format(getString(com.velmebex.express.my.R.string.only_input_1_50000), NumberUtils.divideCod(maxValue))
            ToastUtils.userToast(this, str)
            return
        } else if (orderData.airTransport && !NumberUtils.cogsValue(cogsDeclaredValue)) {
            // An existing positive insured declared value wins over the typed field. For example,
            // insure_declare_value 5000 sets cogs_amount to 5000; a null or 0 value falls back to
            // MoneyFormatter.multiply on the input.
            if ((orderData.insure_declare_value ?: 0) > 0) {
                orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
            } else {
                orderData.cogs_amount = MoneyFormatter.multiply(cogsDeclaredValue)
            }
        }
        // Trimmed receiver address, name and phone are written into orderData before the body is
        // built, because the body reads them back from there.
        orderData.apply {
            detail_address = requireView().findViewById<AppCompatEditText>(R.id.receiverAddress).text.toString().trim()
            name = requireView().findViewById<AppCompatEditText>(R.id.receiverName).text.toString().trim()
            phone = requireView().findViewById<AppCompatEditText>(R.id.receiverMobile).text.toString().trim()
        }
        // The !! reads require a selected receiver address item, a detail address and a product
        // type; if any is null, this throws. The express type is always sent as 0 with no label.
        BAlterSubmitBody(
            orderData.name,
            orderData.phone,
            orderData.phone2,
            orderData.mReceiverAddressTableItem!!.country_code,
            orderData.mReceiverAddressTableItem!!.province_code,
            orderData.mReceiverAddressTableItem!!.city_code,
            orderData.mReceiverAddressTableItem!!.district_code,
            orderData.detail_address!!,
            orderData.mReceiverAddressTableItem!!.postal_code,
            orderData.insured,
            orderData.insure_declare_value,
            orderData.cod_enabled,
            orderData.cod_amount,
            orderData.express_category,
            mExpressTypeId = 0,
            mExpressLabel = null,
            mProductTypeId = orderData.mTypeData!!.id,
            mLength = orderData.mLength,
            mWidth = orderData.mWidth,
            mHeight = orderData.mHeight,
            weight = NumberUtils.multiplyWeight(orderData.mWeightValue.toString()),
            freight_insure_enabled = orderData.freight_insure_enabled,
            delivery_method_category = orderData.delivery_method_category,
            opd_insure_enabled = orderData.opd_insure_enabled,
            remark = orderData.otherArticleDesc,
            cogs_amount = orderData.cogs_amount,
            settlement_type = orderData.settlement_type,
            promo_code = orderData.promo_code,
            order_item_info_list = orderData.order_item_info_list
        ).apply {
            // Without loaded order details there is no id to alter, so nothing is submitted and no
            // result reaches the observer.
            orderDetailData?.let {
                orderViewModel.bAlterParcelInfo(it.id, this)
            }
        }
    }

}
