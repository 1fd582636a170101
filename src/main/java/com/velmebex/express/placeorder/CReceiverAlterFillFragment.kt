/*
 * Lets a user edit the receiver and parcel details of an existing order, extending the base
 * receiver form with an address-book picker, a COD amount check and submission of the changes.
 * initListener wires the result observer and the input listeners. Leaving the COD field with a
 * positive amount while the user's profile has COD disabled clears the field and starts the COD
 * opening flow. saveData copies the form into orderData, builds a CAlterSubmitBody and sends it
 * through orderViewModel; a successful result closes the host activity. Views are looked up once
 * and cached in cachedViews until the view hierarchy is destroyed.
 */
package com.velmebex.express.placeorder

import com.velmebex.express.placeorder.ReceiverAlterFillFragment as BaseFragment
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import money.AmountCalculator
import com.velmebex.core.app.AppUrls
import com.velmebex.express.address.CChooseReceiverFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.certification.ApproveState
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.input.ClearImageEditText
import appprofile.AppProfileConfig
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.express.my.R.id as ViewIds
import result.onSuccess
import toast.ToastUtils

@AndroidEntryPoint(BaseFragment::class)
class CReceiverAlterFillFragment : Hilt_CReceiverAlterFillFragment() {

    /**
     * Clearing the cache here stops findViewById from handing out views of the destroyed hierarchy
     * when the fragment's view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews.clear()
    }

    override fun initListener() {
        super.initListener()
        // A successful alter request finishes the host activity, so the edit screen closes only
        // after the server accepts the change.
        orderViewModel.cAlterParcelInfo.observe(this, ResultObserver {
            it.onSuccess { _mActivity.finish() }
        })
        (findViewById(ViewIds.address_from_books) as TextView).clickWithTrigger {
            // The chosen receiver comes back through onActivityResult under request code 20001,
            // which the handler must match.
            val bundle = Bundle()
            bundle.putString("title", getString(R.string.chooseReceiverAddress))
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(), UserShellActivity::class.java, arrayOf(
                        "fragment_class_name" to CChooseReceiverFragment::class.java.canonicalName,
                        "params" to bundle
                    )
                ), 20001
            )
        }
        (findViewById(ViewIds.codInput) as ClearImageEditText).setOnFocusChangeListener { v, hasFocus ->
            onCodFocusChange(v, hasFocus)
        }
    }

    private fun onCodFocusChange(
        view: View?, hasFocus: Boolean
    ) {
        // Posting defers the cursor move until the current focus change has been handled, so the
        // selection lands at the end of the existing text.
        if (hasFocus) {
            (findViewById(ViewIds.codInput) as ClearImageEditText).post { moveCursorToEnd() }
        } else {
            // When pageStatus is 2, leaving the field triggers no COD check.
            if (pageStatus == 2) {
                return
            }
             val amountStr = (findViewById(ViewIds.codInput) as ClearImageEditText).text.toString().trim()
            val user = userCacheService.commonUser()
            // The check runs only when cod_enabled is explicitly false; a null user, profile or
            // flag skips it. The amount must be non-empty, numeric and give a multiplyCod result
            // above zero, so an entry whose multiplyCod result is zero or less is left alone.
            if (user?.profile?.cod_enabled == false && !TextUtils.isEmpty(amountStr) && CogsValidator.isNumber(
                          amountStr)
                    && CogsValidator.multiplyCod(amountStr) > 0
            ) {
                startCod()
            }
        }
    }

    private fun moveCursorToEnd() {
        val codInput = findViewById(ViewIds.codInput) as ClearImageEditText
        codInput.setSelection(codInput.text?.length ?: 0)
    }


    /**
     * Clears the COD input, then opens the start-cod web page under request code 20005, or asks
     * for identity approval first when visibilitySwitch.flag is 3.
     */
    private fun startCod() {
        (findViewById(ViewIds.codInput) as ClearImageEditText).setText("")
        // For any flag other than 3, the web page opens directly with no identity check.
        if (visibilitySwitch.flag != 3) {
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(), FlashWebActivity::class.java, arrayOf(
                        FlashWebActivity.PARAMS.WEB_PARAM_URL to (AppUrls.fetchCallUrl(
                            false,
                            "user_ui"
                        ) + "start-cod"),
                        FlashWebActivity.PARAMS.WEB_PARAM_TITLETEXT to ""
                    )
                ), 20005
            )
        } else {
            val user = userCacheService.commonUser()
            // With no cached user, nothing further happens, although the COD input has already
            // been cleared.
            if (null !=  user) {
                // Identity is needed only when real_approve_state equals the ordinal of
                // TO_BE_UPLOAD or REJECT; every other state goes straight to the web page.
                val isNeedIdentify =
                    user.profile?.real_approve_state == ApproveState.TO_BE_UPLOAD.ordinal || user.profile?.real_approve_state == ApproveState.REJECT.ordinal
                if (isNeedIdentify) {
                    val title = getString(R.string.tips)
                    val message = getString(R.string.open_cod_need_identify)
                    val confirmTxt = getString(R.string.confirm)
                    val cancelTxt = getString(R.string.cancel)
                    requireActivity().alert {
                        this.title = title
                        this.message = message
                        // Confirming hands control to startCodConfirm; cancelling only closes the
                        // dialog.
                        positiveButton(confirmTxt) { startCodConfirm() }
                        negativeButton(cancelTxt) { it.dismiss() }
                    }.show()
                } else {
                    startActivityForResult(
                        AnkoInternals.createIntent(
                            requireActivity(), FlashWebActivity::class.java, arrayOf(
                                FlashWebActivity.PARAMS.WEB_PARAM_URL to (AppUrls.fetchCallUrl(
                                    false,
                                    "user_ui"
                                ) + "start-cod"),
                                FlashWebActivity.PARAMS.WEB_PARAM_TITLETEXT to ""
                            )
                        ), 20005
                    )
                }
            }
        }
    }

    /**
     * Validates the declared value for air transport, copies the receiver fields into orderData,
     * then submits the whole order as a CAlterSubmitBody.
     */
    override fun saveData() {
        val cogs_declared_value = (findViewById(ViewIds._cogs_declared_value) as AppCompatEditText).text.toString()
        // When cogsValue returns true for the entered text, the user gets a toast naming the
        // allowed range and nothing is saved or sent.
        if (orderData.airTransport && CogsValidator.cogsValue(cogs_declared_value)) {
            // The upper bound in the message comes from the "cogs_max_insure" profile entry,
            // converted for display by divideCod.
            val cogsMaxInsures = AppProfileConfig.getCustomAppProfile("cogs_max_insure")
            ToastUtils.userToast(
                this,
                getString(R.string.please_input_declared_value) + String.format(
                    getString(R.string.only_input_1_50000),
                    CogsValidator.divideCod(cogsMaxInsures)
                )
            )
            return
        }
        if (orderData.airTransport && !CogsValidator.cogsValue(cogs_declared_value)) {
            // An insured declared value takes precedence over the entered COGS value
            if ((orderData.insure_declare_value ?: 0L) > 0L) {
                // For example, an insure_declare_value of 5000 sets cogs_amount to 5000 and the
                // typed declared value is ignored. The Long is narrowed to Int.
                orderData.cogs_amount = orderData.insure_declare_value?.toInt() ?: 0
            }else{
                orderData.cogs_amount = AmountCalculator.multiply(cogs_declared_value)
            }
        }

        // These trimmed values are written back to orderData before the body is built, because
        // dst_name, dst_phone and dst_detail_address read them from there.
        orderData.detail_address = (findViewById(ViewIds.receiverAddress) as AppCompatEditText).text.toString().trim()
        orderData.name = (findViewById(ViewIds.receiverName) as AppCompatEditText).text.toString().trim()
        orderData.phone = (findViewById(ViewIds.receiverMobile) as AppCompatEditText).text.toString().trim()

        // mDeliverAddressData, mReceiverAddressTableItem and mTypeData must already be set on
        // orderData by the time saveData runs.
        val submitData =
            CAlterSubmitBody(
                name = orderData.mDeliverAddressData!!.name,
                phone = orderData.mDeliverAddressData!!.phone,
                province_code = orderData.mDeliverAddressData!!.province_code,
                city_code = orderData.mDeliverAddressData!!.city_code,
                district_code = orderData.mDeliverAddressData!!.district_code,
                detail_address = orderData.mDeliverAddressData!!.detail_address,
                postal_code = orderData.mDeliverAddressData!!.postal_code,
                dst_name = orderData.name,
                dst_phone = orderData.phone,
                dst_phone2 = orderData.phone2,
                country_code = orderData.mReceiverAddressTableItem!!.country_code,
                dst_province_code = orderData.mReceiverAddressTableItem!!.province_code,
                dst_city_code = orderData.mReceiverAddressTableItem!!.city_code,
                dst_district_code = orderData.mReceiverAddressTableItem!!.district_code,
                dst_detail_address = orderData.detail_address!!,
                dst_postal_code = orderData.mReceiverAddressTableItem!!.postal_code,
                insured = orderData.insured,
                insure_declare_value = orderData.insure_declare_value,
                cod_enabled = orderData.cod_enabled,
                cod_amount = orderData.cod_amount,
                express_category = orderData.express_category,
                0L,
                null,
                article_category = orderData.mTypeData!!.id,
                src_length = orderData.mLength,
                src_width = orderData.mWidth,
                src_height = orderData.mHeight,
                weight = CogsValidator.multiplyWeight(orderData.mWeightValue.toString()),
                freight_insure_enabled = orderData.freight_insure_enabled,
                delivery_method_category = orderData.delivery_method_category,
                opd_insure_enabled = orderData.opd_insure_enabled,
                otherArticleDesc = orderData.otherArticleDesc,
                cogs_amount = orderData.cogs_amount,
                settlement_type = orderData.settlement_type,
                promo_code = orderData.promo_code,
                order_item_info_list = orderData.order_item_info_list
            )

        // Without orderDetailData, no request is sent and the screen stays open.
        orderDetailData?.let {
            orderViewModel.cAlterParcelInfo(it.id, submitData)
        }
    }

    /**
     * Maps a view id to its looked-up view; emptied in onDestroyView.
     */
    val cachedViews: MutableMap<Int, View> = mutableMapOf()

    // Looks up a view under the fragment's root and caches it until the view is destroyed
    fun findViewById(id: Int): View? {
        // If the fragment has no view, or the id isn't under its root, the method returns null and
        // caches nothing, so a later call looks the view up again.
        var found = cachedViews[id]
        if (found == null) {
            found = view?.findViewById<View>(id) ?: return null
            cachedViews[id] = found
        }
        return found
    }
}
