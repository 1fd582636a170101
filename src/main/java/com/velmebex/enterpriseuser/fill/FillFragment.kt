/*
 * Shows a receiver parcel form that is prefilled from a serialized ParcelItem, and returns the
 * edited parcel to the host activity. getInitData copies the item's address, price, COD, insurance
 * and category fields into the inherited form state and views, then starts the price, promotion
 * and air-transport requests. dataObserver reacts to configViewModel results for delivery methods,
 * COD prompts, COD checks and air transport. On save, saveParcelData may first query the address
 * recommendation API and show a selector; finishWithParcel then validates the inputs, builds a new
 * ParcelItem and finishes the activity. deliveryMethodFlag, codErrorMsg and the COD input's
 * focusability are shared between these paths, so a click handler sets the flag before it calls
 * bizRules.
 */
package com.velmebex.enterpriseuser.fill

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.coupon.CouponLayout
import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.deliver.SettlementType
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.operation.CdcDialog
import com.velmebex.express.operation.DeliveryMethodDialog
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.utils.ExpressCategory
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.contacts.NewContactsView
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.speed.FreightTabLayout
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import result.onError
import result.onFail
import result.onSuccess
import org.jetbrains.anko.alert
import money.MoneyFormatter
import api.AddressApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hilt generates Hilt_FillFragment as a subclass of BaseFillFragment, so the form fields used
 * below without a declaration here come through that chain.
 */
@AndroidEntryPoint(BaseFillFragment::class)
class FillFragment : Hilt_FillFragment() {
    /**
     * Maps view ids to looked-up views; only the COD input is stored, and the map is emptied in
     * onDestroyView.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * The prefill runs only when the arguments carry "business_parcel", but the click handlers
     * below are attached either way. The COD input's lock state set here is what finishWithParcel
     * later returns as cod_view_enable.
     */
    @SuppressLint("SetTextI18n")
    override fun getInitData() {
        // The deliverContact block is hidden; the destination contact is shown in receiverContact
        // further down.
        requireView().findViewById<NewContactsView>(R.id.deliverContact).visibility = View.GONE
        requireView().findViewById<TitleBar>(R.id.fill_title).tvTitle.text =
            getString(R.string.receiverParcelInfo)
        arguments?.getSerializable("business_parcel")?.let {
            val parcelItem = it as ParcelItem
            // Rebuilds the destination address from the dst_ fields, with isSelectAddress and
            // currentIsDeliveryAddress both false.
            mReceiverAddressData = AddressData(
                parcelItem.dst_name,
                parcelItem.dst_phone,
                parcelItem.dst_home_phone,
                parcelItem.dst_country_code,
                parcelItem.dst_province_code,
                parcelItem.dst_city_code,
                parcelItem.dst_district_code,
                parcelItem.dst_province_name,
                parcelItem.dst_city_name,
                parcelItem.dst_district_name,
                parcelItem.dst_detail_address,
                parcelItem.dst_postal_code,
                isSelectAddress = false,
                currentIsDeliveryAddress = false
            )
            // A missing promo amount becomes 0; a missing opd_insure_amount below likewise becomes
            // 0.
            mPromoAmount = parcelItem.promo_amount?.toLong() ?: 0L
            mCodFee = parcelItem.cod_poundage_amount
            mParcelAmount = parcelItem.parcel_amount
            mLength = parcelItem.length
            mWidth = parcelItem.width
            mHeight = parcelItem.height
            otherArticleDesc = parcelItem.other_article_desc
            mSpeedAmount = parcelItem.speed_amount
            mOpdInsureEnabled = parcelItem.opd_insure_enabled
            mOpdInsureAmount = parcelItem.opd_insure_amount?.toInt() ?: 0

            // bulky_enter_enabled is read from the arguments, not from the item, and is false when
            // either the arguments or the key is absent.
            bulkyEnterEnabled = arguments?.getBoolean(
                "bulky_enter_enabled", false
            ) ?: false

            // codErrorMsg is the text toasted when the COD input is tapped; null becomes empty,
            // which the tap handler treats as nothing to show.
            codErrorMsg = parcelItem.cod_error_msg ?: ""
            // When the item has its COD view disabled, the input is made unfocusable, and both it
            // and its row are greyed with color_f7f8fa, the same locked state that the prompt
            // observers apply.
            if (!parcelItem.cod_view_enable) {
                // The view is stored only when the map returns null for that id; the return value
                // of put is discarded.
                viewCache[R.id.codInput]
                    ?: viewCache.put(
                        R.id.codInput,
                        requireView().findViewById(R.id.codInput)
                    )
                val codInput = viewCache[R.id.codInput] as ClearImageEditText
                codInput.isFocusable = false
                codInput.isFocusableInTouchMode = false
                requireView().findViewById<LinearLayout>(R.id.llCod)
                    .setBackgroundColor(resources.getColor(R.color.color_f7f8fa))
                codInput.setBackgroundColor(resources.getColor(R.color.color_f7f8fa))
            }
            // cod_enabled and cod_view_enable are independent, so a locked input can still show an
            // amount. If the formatted text contains ".00", it is cut at the first occurrence,
            // e.g. "150.00" becomes "150", while "150.50" is kept whole.
            if (parcelItem.cod_enabled) {
                val codInput = requireView().findViewById<ClearImageEditText>(R.id.codInput)
                codInput.text =
                    SpannableStringBuilder(
                        MoneyFormatter.getCodText(parcelItem.cod_amount)
                        .substringBefore(".00"))
            }
            // A null promo code is set as an empty string.
            requireView().findViewById<CouponLayout>(R.id._coupon)
                .setCouponCode(parcelItem.promo_code ?: "")
            // finishWithParcel reads this id and text with !!, and it treats id 99 specially for
            // air transport.
            mTypeData = ConfigItem(
                id = parcelItem.article_category,
                text = parcelItem.article_category_text
            )
            // The stored weight is divided by 1000 for display in KG, e.g. 2500 becomes 2.5;
            // finishWithParcel multiplies by 1000 and rounds to restore it.
            mWeightValue = parcelItem.weight.toDouble() / 1000
            // Dimensions are appended only when length is above 0, giving text such as "<category>
            // 2.5 KG 10*20*30CM"; a null or zero length shows only the category and weight.
            requireView().findViewById<UserTabView>(R.id.typeAndWeight).tvMiddle.text =
                parcelItem.article_category_text+" " + mWeightValue + " KG" + (if (parcelItem.length != null && parcelItem.length!!.toInt() > 0) " ${parcelItem.length}*${parcelItem.width}*${parcelItem.height}CM" else "")
            val deliverContact = requireView().findViewById<NewContactsView>(R.id.receiverContact)
            deliverContact.updateViews(
                parcelItem.dst_name,
                parcelItem.dst_phone,
                parcelItem.dst_province_name + " " + parcelItem.dst_city_name + " " + parcelItem.dst_district_name + "\n" + parcelItem.dst_detail_address
            )
            mFreightInsurance = parcelItem.freight_insure_amount
            // insurance_price takes precedence, and insure_amount is used only when it is null;
            // setParams below makes the same choice.
            mInsuranceValue = parcelItem.insurance_price ?: parcelItem.insure_amount
            upCountryNote = parcelItem.up_country_note
            airTransport = parcelItem.air_transport
            // The COGS declared-value block is shown only for air-transport items; the
            // airTransport observer applies this again once checkAirTransport answers.
            requireView().findViewById<View>(R.id._include_cogs).visibility =
                if (airTransport) View.VISIBLE else View.GONE
            // A zero or negative cogs_amount leaves the field empty, which finishWithParcel
            // rejects when airTransport is true.
            requireView().findViewById<ClearImageEditText>(R.id._cogs_declared_value).setText(if (parcelItem.cogs_amount > 0) MoneyFormatter.getCodText(parcelItem.cogs_amount).toString() else "")
            // Sums the COD fee, parcel amount, freight insurance and insurance into the incoming
            // item only; the returned ParcelItem takes mTotalAmount instead.
            parcelItem.estimate_total_amount =
                mCodFee + mParcelAmount + mFreightInsurance + mInsuranceValue

            // Mirrors freight_insure_enabled; finishWithParcel reads it back through isChecked.
            requireView().findViewById<FreightTabLayout>(R.id._freight_layout)
                .setCheck(parcelItem.freight_insure_enabled)
            // Insurance parameters are set only for insured items; getIsEnable and
            // getDeclaredValue later supply the returned values.
            if (parcelItem.insured) {
                requireView().findViewById<InsuranceLayout>(R.id._insurance_layout)
                    .setParams(
                        parcelItem.insurance_price ?: parcelItem.insure_amount,
                        parcelItem.insure_declare_value
                    )
            }

            // Caching the item's method in deliveryMethod lets the flag-1 bizRules branch check
            // whether the rules still offer it.
            if (parcelItem.delivery_method_category != null) {
                requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
                    parcelItem.delivery_method_category_text
                deliveryMethod =
                    DeliveryMethod(
                        code = parcelItem.delivery_method_category!!,
                        message_text = parcelItem.delivery_method_category_text ?: ""
                    )
            }

            // Packaging insurance is only switched on here; a false flag leaves the layout in its
            // default state.
            if (parcelItem.opd_insure_enabled) {
                requireView().findViewById<FreightTabLayout>(R.id._packaging_insurance_layout)
                    .setCheck(true)
                requireView().findViewById<FreightTabLayout>(R.id._packaging_insurance_layout)
                    .setRightText(
                        MoneyFormatter.getMoneyText(parcelItem.opd_insure_amount ?: 0)
                    )
            }
            // With bulky entry enabled, the speed and big-deal switches are hidden and the
            // category starts as BULKY. The when below still sets mExpressCategory again from the
            // item, so a SPEED item ends as SPEED.
            if (bulkyEnterEnabled) {
                requireView().findViewById<FreightTabLayout>(R.id.v_fragment_fill_speed)
                    .visibility = View.GONE
                requireView().findViewById<FreightTabLayout>(R.id._big_deal_layout).visibility =
                    View.GONE
                mExpressCategory = ExpressCategory.BULKY
            }
            when (parcelItem.express_category) {
                ExpressCategory.BULKY.value -> {
                    mExpressCategory = ExpressCategory.BULKY
                    // The big-deal switch is checked only when it was not hidden above.
                    if (!bulkyEnterEnabled) {
                        requireView().findViewById<FreightTabLayout>(R.id._big_deal_layout)
                            .setCheck(true)
                    }
                }
                // SPEED requests SLA info with true, any category other than BULKY or SPEED
                // requests it with false, and BULKY does not call requestSpeedSlaInfo.
                ExpressCategory.SPEED.value -> {
                    mExpressCategory = ExpressCategory.SPEED
                    requestSpeedSlaInfo(true)
                }
                else -> {
                    mExpressCategory = ExpressCategory.COMMON
                    requestSpeedSlaInfo(false)
                }
            }

            // These calls run after every field above is set, since they work from the restored
            // state. The !! holds because the address was assigned at the start of this block.
            setPriceView()
            getPriceFee()
            getPromotionDoc()
            checkAirTransport(mReceiverAddressData!!)
        }
        // position is null only when the arguments are null; it is echoed back unchanged in the
        // result intent.
        position = arguments?.getInt("position")

        requireView().findViewById<UserTabView>(R.id._delivery_method)
            .clickWithTrigger {
                // Flag 2 makes the bizRules observer ignore any cached method and offer the
                // returned ones. Without an address, an empty DeliveryMethodBody is sent.
                deliveryMethodFlag = 2
                if (mReceiverAddressData != null) {
                    mReceiverAddressData?.run {
                        configViewModel.bizRules(
                            DeliveryMethodBody(
                                country_code = country_code,
                                province_code = province_code,
                                city_code = city_code,
                                district_code = district_code
                            )
                        )
                    }
                } else {
                    configViewModel.bizRules(DeliveryMethodBody())
                }
            }
        requireView().findViewById<ClearImageEditText>(R.id.codInput)
            .clickWithTrigger {
                // A toast appears only when getInitData or a prompt observer has left a non-empty
                // codErrorMsg.
                if (!TextUtils.isEmpty(codErrorMsg)) {
                    ToastUtils.userToast(this@FillFragment, codErrorMsg)
                }
            }
        requireView().findViewById<UserTabView>(R.id._cdc_type)
            .clickWithTrigger {
                // No dialog opens when mSettlementTypeList is null or empty; the chosen type goes
                // to mSettlementType, which is returned as settlement_type.
                mSettlementTypeList?.run {
                    if (this.isEmpty()) null else this
                }?.let {
                    CdcDialog(
                        _mActivity,
                        it,
                        { type: SettlementType ->
                            mSettlementType = type
                            requireView().findViewById<UserTabView>(R.id._cdc_type).tvMiddle.text =
                                type.message_text
                        },
                        mSettlementType
                    )
                }
            }
    }

    /**
     * Every observer uses the fragment as lifecycle owner, and configViewModel.config() is
     * triggered only after all of them are registered.
     */
    override fun dataObserver() {
        super.dataObserver()
        configViewModel.bizRules.observe(this, ResultObserver {
            it.onSuccess { _, _, data ->
                when (deliveryMethodFlag) {
                    1 -> {
                        deliveryMethod?.let { cacheData ->
                            if (data.delivery_method.delivery_methods.filter {
                                    it.code == cacheData.code
                                }.isNullOrEmpty()) {
                                requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
                                    data.delivery_method.delivery_methods[0].message_text
                                deliveryMethod = data.delivery_method.delivery_methods[0]
                                requireView().findViewById<TextView>(R.id.tvHint_delivery).text = data.delivery_method.note
                                requireView().findViewById<TextView>(R.id.tvHint_delivery).visibility = View.VISIBLE
                                getPriceFee()
                            } else {
                                requireView().findViewById<TextView>(R.id.tvHint_delivery).visibility = View.GONE
                            }
                        } ?: run {
                            // With no cached method, a single option is taken automatically and
                            // its note is shown; several options open DeliveryMethodDialog, and
                            // getPriceFee runs only when the user picks one.
                            if (data.delivery_method.delivery_methods.size == 1) {
                                requireView().findViewById<TextView>(R.id.tvHint_delivery).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvHint_delivery).text = data.delivery_method.note
                                requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
                                    data.delivery_method.delivery_methods[0].message_text
                                deliveryMethod = data.delivery_method.delivery_methods[0]
                                getPriceFee()
                            } else {
                                requireView().findViewById<TextView>(R.id.tvHint_delivery).visibility = View.GONE
                                DeliveryMethodDialog(
                                    _mActivity,
                                    null,
                                    data.delivery_method.delivery_methods,
                                    { method: DeliveryMethod ->
                                        requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
                                            method.message_text
                                        deliveryMethod = method
                                        getPriceFee()
                                    }
                                )
                            }

                        }
                    }
                    2 -> {
                        // Same choice as the uncached flag-1 case: one option is applied directly,
                        // and several open the dialog.
                        if (data.delivery_method.delivery_methods.size == 1) {
                            requireView().findViewById<TextView>(R.id.tvHint_delivery).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvHint_delivery).text = data.delivery_method.note
                            requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
                                data.delivery_method.delivery_methods[0].message_text
                            deliveryMethod = data.delivery_method.delivery_methods[0]
                            getPriceFee()
                        } else {
                            requireView().findViewById<TextView>(R.id.tvHint_delivery).visibility = View.GONE
                            DeliveryMethodDialog(
                                _mActivity,
                                null,
                                data.delivery_method.delivery_methods,
                                { method: DeliveryMethod ->
                                    requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
                                        method.message_text
                                    deliveryMethod = method
                                    getPriceFee()
                                }
                            )
                        }
                    }
                }
            }
        })

        configViewModel.prompt.observe(this, ResultObserver {
            it.onSuccess { _, _, data ->
                val thisApply = data.filter { it.type == "APP_ORDER_UPDATE_3PL_DISABLE_COD_01" }
                requireView().findViewById<ClearImageEditText>(R.id.codInput)
                    .run {
                        // An input that already holds text after trimming is left alone, whatever
                        // the prompt says.
                        if (TextUtils.isEmpty(this.text.toString().trim())) {
                            // No matching prompt clears the message, unlocks the input and turns
                            // the row white; a match locks the input and greys the row.
                            if (thisApply.isNullOrEmpty()) {
                                codErrorMsg = ""
                                this.isFocusable = true
                                this.isFocusableInTouchMode = true
                                requireView().findViewById<LinearLayout>(R.id.llCod).setBackgroundColor(
                                    resources.getColor(R.color.color_fff)
                                )
                                this.setBackgroundColor(
                                    resources.getColor(R.color.color_fff)
                                )
                            } else {
                                codErrorMsg = thisApply[0].message
                                this.isFocusable = false
                                this.isFocusableInTouchMode = false
                                requireView().findViewById<LinearLayout>(R.id.llCod).setBackgroundColor(
                                    resources.getColor(R.color.color_f7f8fa)
                                )
                                this.setBackgroundColor(
                                    resources.getColor(R.color.color_f7f8fa)
                                )
                            }
                        }
                    }
            }
            // Failure code 400003 leads to goLoginActivity; other failures and all errors are
            // ignored.
            it.onFail { code, _, _ ->
                if (code == 400003) {
                    goLoginActivity()
                }
            }
            it.onError { _, _, _ ->
            }
        })

        configViewModel.codCheck.observe(this, ResultObserver {
            it.onSuccess { _, _, data ->
                val disableCodList = data.filter { it.type == "APP_ORDER_UPDATE_3PL_DISABLE_COD_01" }
                requireView().findViewById<ClearImageEditText>(R.id.codInput)
                    .run {
                        if (TextUtils.isEmpty(this.text.toString())) {
                            if (disableCodList.isEmpty()) {
                                codErrorMsg = ""
                                this.isFocusable = true
                                this.isFocusableInTouchMode = true
                                requireView().findViewById<LinearLayout>(R.id.llCod).setBackgroundColor(
                                    resources.getColor(R.color.color_fff)
                                )
                                this.setBackgroundColor(
                                    resources.getColor(R.color.color_fff)
                                )
                            } else {
                                codErrorMsg = disableCodList[0].message
                                this.isFocusable = false
                                this.isFocusableInTouchMode = false
                                requireView().findViewById<LinearLayout>(R.id.llCod).setBackgroundColor(
                                    resources.getColor(R.color.color_f7f8fa)
                                )
                                this.setBackgroundColor(
                                    resources.getColor(R.color.color_f7f8fa)
                                )
                            }
                        }
                    }
                // A 02 match clears a filled input, locks it and calls getPriceFee, then shows the
                // first message in an alert that outside taps cannot dismiss. This branch leaves
                // codErrorMsg unchanged.
                val thisApply = data.filter { it.type == "APP_ORDER_UPDATE_3PL_DISABLE_COD_02" }
                requireView().findViewById<ClearImageEditText>(R.id.codInput)
                    .run {
                        if (!TextUtils.isEmpty(this.text.toString())) {
                            if (thisApply.isNullOrEmpty()) {
                                codErrorMsg = ""
                                this.isFocusable = true
                                this.isFocusableInTouchMode = true
                                requireView().findViewById<LinearLayout>(R.id.llCod).setBackgroundColor(
                                    resources.getColor(R.color.color_fff)
                                )
                                this.setBackgroundColor(
                                    resources.getColor(R.color.color_fff)
                                )
                            } else {
                                this.setText("")
                                this.isFocusable = false
                                this.isFocusableInTouchMode = false
                                requireView().findViewById<LinearLayout>(R.id.llCod).setBackgroundColor(
                                    resources.getColor(R.color.color_f7f8fa)
                                )
                                this.setBackgroundColor(
                                    resources.getColor(R.color.color_f7f8fa)
                                )
                                getPriceFee()
                                (requireActivity().alert {
                                    message =  thisApply[0].message
                                    positiveButton(getString(R.string.i_know)) { }
                                }.show() as Dialog?)?.apply {
                                    this.setCanceledOnTouchOutside(false)
                                }
                            }
                        }
                    }
            }
        })

        // Success only applies the airTransport flag set in getInitData again; a failure or an
        // error hides the COGS block.
        configViewModel.airTransport.observe(this, ResultObserver {
            it.onSuccess { _,_,_ ->
                requireView().findViewById<View>(R.id._include_cogs).visibility = if (airTransport) View.VISIBLE else View.GONE
            }
            it.onFail { _, _, _ ->
                requireView().findViewById<View>(R.id._include_cogs).visibility = View.GONE
            }
            it.onError { _, _, _ ->
                requireView().findViewById<View>(R.id._include_cogs).visibility = View.GONE
            }
        })
        //监听config数据
        configViewModel.config.observe(this, ResultObserver {
            it.onSuccess { _, _, _ ->
            }
        })
        // Runs after every observe call above, so its result has a registered observer.
        configViewModel.config()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so the map is emptied to keep them
        // from being reused with a recreated view.
        viewCache.clear()
    }

    /**
     * Skips the address recommendation when editing, when currencyEnable() is false, when the
     * promotion dialog count is above 1, or when the count is exactly 1 and
     * checkFreightPromotion().first is false. Example: a count of 0 with currency enabled (and not
     * editing) goes to the recommendation request.
     */
    override fun saveParcelData() {
        if (arguments?.getBoolean("is_edit", false) == true
            || !currencyEnable()
            || (currencyEnable() && mIsShowPromotionDialogCount > 1)
        ) {
            finishWithParcel()
        } else {
            if (mIsShowPromotionDialogCount == 1 && !checkFreightPromotion().first) {
                finishWithParcel()
            } else {
                // The loading dialog cannot be cancelled by the user; it is dismissed after the
                // response and in both catch blocks.
                val loading = LoadingDialog(_mActivity)
                loading.setCancelable(false)
                loading.show()
                // The request runs in lifecycleScope, so it is cancelled when the fragment's
                // lifecycle is destroyed.
                lifecycleScope.launchWhenCreated {
                    try {
                        // Cleared before each request so that an id from an earlier attempt is not
                        // returned if this one fails.
                        recommendRequestId = ""
                        // A new Retrofit instance is built for each save, with the
                        // HttpClientProvider client and the call base URL. It sends the receiver's
                        // province, city, district, postal code and detail address with a page
                        // size of 10.
                        val response = Retrofit.Builder().client(
                            HttpClientProvider.getClientInstance()
                        ).addConverterFactory(
                            GsonConverterFactory.create()
                        ).baseUrl(
                            AppUrls.fetchCallUrl()
                        ).build().create(
                            AddressApi::class.java
                        ).addressRecommend(
                            AddressRecommendBody(
                                mReceiverAddressData!!.province_code,
                                mReceiverAddressData!!.city_code,
                                mReceiverAddressData!!.district_code,
                                mReceiverAddressData!!.postal_code,
                                mReceiverAddressData!!.detail_address,
                                page_size = "10"
                            )
                        ).awaitFlashResponse(false, true, true)
                        loading.dismiss()
                        // Only code 1 continues; any other code leaves the form open with nothing
                        // more done here.
                        if (response?.code == 1) {
                            val simpleInfoList = response.data?.address_simple_info_list
                            recommendRequestId = response.data?.request_id

                            if (!simpleInfoList.isNullOrEmpty()) {
                                // A single recommendation that matches the entered province, city,
                                // district and postal codes counts as confirmed, so no selector is
                                // shown. finishWithParcel runs only when checkShowPromotionDialog
                                // returns false.
                                if (simpleInfoList.size == 1
                                    && mReceiverAddressData?.province_code == simpleInfoList[0].province_code
                                    && mReceiverAddressData?.city_code == simpleInfoList[0].city_code
                                    && mReceiverAddressData?.district_code == simpleInfoList[0].district_code
                                    && mReceiverAddressData?.postal_code == simpleInfoList[0].postal_code
                                ) {
                                    if (!checkShowPromotionDialog()) {
                                        finishWithParcel()
                                    }

                                } else {
                                    // Each entry is district, city, province and postal code
                                    // joined by tabs. The entered address is appended last, so an
                                    // index equal to simpleInfoList.size keeps it unchanged.
                                    val listString = arrayListOf<String>()
                                    listString.addAll(simpleInfoList.map { "${it.district_name}\t${it.city_name}\t${it.province_name}\t${it.postal_code}" })
                                    listString.add("${mReceiverAddressData!!.district_name}\t${mReceiverAddressData!!.city_name}\t${mReceiverAddressData!!.province_name}\t${mReceiverAddressData!!.postal_code}")
                                    AddressSelectorDialog(_mActivity, listString) { index: Int ->
                                        // The last entry is the address as entered, the others are recommendations
                                        if (index < simpleInfoList.size) {
                                            val picked = simpleInfoList[index]
                                            // Only the region names and codes and the postal code
                                            // are replaced; name, phone and detail address stay as
                                            // entered.
                                            mReceiverAddressData?.apply {
                                                province_code = picked.province_code
                                                province_name = picked.province_name
                                                city_code = picked.city_code
                                                city_name = picked.city_name
                                                district_code = picked.district_code
                                                district_name = picked.district_name
                                                postal_code = picked.postal_code
                                            }
                                        }
                                        if (!checkShowPromotionDialog()) {
                                            finishWithParcel()
                                        }
                                    }
                                }
                            } else {
                                // An empty or null list continues with the address as entered.
                                if (!checkShowPromotionDialog()) {
                                    finishWithParcel()
                                }
                            }
                        }
                    } catch (e: FlashErrorResponse) {
                        // Both catch paths only close the loading dialog, so the user stays on the
                        // form and can save again.
                        loading.dismiss()
                    } catch (e: Exception) {
                        loading.dismiss()
                        e.printStackTrace()
                    }
                }
            }


        }
    }

    /**
     * Validates the form, then returns a rebuilt ParcelItem with RESULT_OK and finishes the host
     * activity. When validation fails it shows a toast and returns without setting a result.
     */
    private fun finishWithParcel() {
        val codInput = requireView().findViewById<ClearImageEditText>(R.id.codInput)
        val cogsDeclaredValue = requireView().findViewById<ClearImageEditText>(R.id._cogs_declared_value)
        val insuranceLayout = requireView().findViewById<InsuranceLayout>(R.id._insurance_layout)
        val freightLayout = requireView().findViewById<FreightTabLayout>(R.id._freight_layout)

        // When a common user is cached and its profile's cod_enabled is null or false, a non-zero
        // COD amount is cleared. Example: "0.004" becomes 0 after multiplying by 100 and
        // truncating, so it is kept.
        userCacheService.commonUser()?.apply {
            if (codInput.text?.toString()?.trim() != null && !TextUtils.isEmpty(codInput.text?.toString()?.trim()) &&
                (codInput.text.toString().toDouble() * 100).toInt() != 0
            ) {
                if (profile?.cod_enabled == null || profile?.cod_enabled == false) {
                    codInput.setText("")
                }
            }

        }
        if (airTransport) {
            // Air-transport parcels need a declared value that passes isNumber and lies from 1 to
            // 50000 inclusive; "0.5" and "50001" stop here, while "1" and "50000" pass.
            if (TextUtils.isEmpty(cogsDeclaredValue.text.toString()) || (!TextUtils.isEmpty(cogsDeclaredValue.text.toString()) && (!cogsDeclaredValue.text.toString().isNumber() || cogsDeclaredValue.text.toString().toDouble() < 1 || cogsDeclaredValue.text.toString().toDouble() > 50000))) {
                ToastUtils.userToast(this, getString(R.string.please_input_declared_value) + String.format(getString(R.string.only_input_1_50000), 50000))
                return
            }
        }

        // Category id 99 on an air-transport parcel also requires otherArticleDesc to be
        // non-empty.
        if (airTransport && mTypeData?.id == 99L && TextUtils.isEmpty(otherArticleDesc)) {
            ToastUtils.userToast(this, getString(R.string.please_input_item_type))
            return
        }
        // The result is built from the form state rather than from the incoming item, so any
        // ParcelItem parameter not named here takes its default.
        _mActivity.setResult(
            Activity.RESULT_OK,
            Intent().apply {
                // cod_enabled requires value × 100 truncated above 0, so "0.009" gives false.
                // Weight × 1000 and declared value × 100 are rounded to the nearest whole number.
                putExtra(
                    "business_parcel",
                    ParcelItem(
                        article_category = mTypeData!!.id.toInt(),
                        article_category_text = mTypeData!!.text,
                        cod_amount = if (!TextUtils.isEmpty(codInput.text)) MoneyFormatter.multiply(
                            codInput.text.toString()
                        ) else 0,
                        cod_enabled = !TextUtils.isEmpty(codInput.text?.trim()) && (codInput.text.toString().toDouble() * 100).toInt() > 0,
                        dst_name = mReceiverAddressData!!.name,
                        dst_phone = mReceiverAddressData!!.phone,
                        dst_home_phone = mReceiverAddressData!!.phone2,
                        express_category = mExpressCategory.value,
                        insure_declare_value = insuranceLayout.getDeclaredValue(),
                        insured = insuranceLayout.getIsEnable(),
                        weight = Math.round(mWeightValue * 1000),
                        dst_country_code = mReceiverAddressData!!.country_code,
                        dst_province_code = mReceiverAddressData!!.province_code,
                        dst_province_name = mReceiverAddressData!!.province_name,
                        dst_city_code = mReceiverAddressData!!.city_code,
                        dst_city_name = mReceiverAddressData!!.city_name,
                        dst_district_code = mReceiverAddressData!!.district_code,
                        dst_district_name = mReceiverAddressData!!.district_name,
                        dst_postal_code = mReceiverAddressData!!.postal_code,
                        dst_detail_address = mReceiverAddressData!!.detail_address,
                        estimate_total_amount = mTotalAmount,
                        cod_poundage_amount = mCodFee,
                        parcel_amount = mParcelAmount,
                        length = mLength,
                        width = mWidth,
                        height = mHeight,
                        up_country_note = upCountryNote,
                        freight_insure_amount = mFreightInsurance,
                        freight_insure_enabled = freightLayout.isChecked,
                        insure_amount = mInsuranceValue,
                        restricted_enabled = mRestrictedEnable,
                        labor_express_type_id = mCode,
                        labor_express_type_ids = if(mCode == null) emptyList() else listOf(mCode!!),
                        weight_min = mMinWeight,
                        weight_max = mMaxWeight,
                        recommend_request_id = recommendRequestId,
                        recommend_address_id = mReceiverAddressData?.addr_core_id,
                        speed_amount = mSpeedAmount,
                        delivery_method_category = deliveryMethod?.code,
                        delivery_method_category_text = deliveryMethod?.message_text,
                        opd_insure_enabled = mOpdInsureEnabled ?: false,
                        opd_insure_amount = mOpdInsureAmount,
                        cod_transfer_fee = mCodTransferFee,
                        cod_view_enable = codInput.isFocusable,
                        cod_error_msg = codErrorMsg,
                        other_article_desc = otherArticleDesc,
                        cogs_amount = if (!TextUtils.isEmpty(cogsDeclaredValue.text)) Math.round(cogsDeclaredValue.text.toString().toDouble()*100).toInt()  else 0 ,
                        air_transport = airTransport,
                        settlement_type = mSettlementType?.code,
                        settlement_type_text = mSettlementType?.message_text,
                        promo_amount = mPromoAmount,
                        promo_code = requireView().findViewById<CouponLayout>(R.id._coupon).getCouponCode()
                    )
                )
                // Echoes the position from the arguments, which is null when the arguments were
                // null.
                putExtra("position", position)
            })
        // finish follows setResult directly, so a result is delivered only on this path.
        _mActivity.finish()
    }

    /**
     * Sends extraDeliveryData as the destination codes, with null fields becoming empty, and the
     * receiver address as the src_ codes with scene DST_ORDER; the reply is handled by the prompt
     * observer.
     */
    override fun showSpecialInfo() {
        super.showSpecialInfo()
        configViewModel.prompt(
            PromptBody(
                country_code = extraDeliveryData!!.country_code ?: "",
                province_code = extraDeliveryData!!.province_code ?: "",
                city_code = extraDeliveryData!!.city_code ?: "",
                district_code = extraDeliveryData!!.district_code ?: "",
                postal_code = extraDeliveryData!!.postal_code ?: "",
                src_country_code = mReceiverAddressData!!.country_code,
                src_province_code = mReceiverAddressData!!.province_code,
                src_city_code = mReceiverAddressData!!.city_code,
                src_district_code = mReceiverAddressData!!.district_code,
                src_postal_code = mReceiverAddressData!!.postal_code,
                scene_type_codes = listOf("DST_ORDER")
            )
        )
    }
}
