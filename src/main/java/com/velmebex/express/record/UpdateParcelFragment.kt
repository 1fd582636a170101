/*
 * Shows an existing parcel in the shared fill form with most inputs disabled, and submits a new
 * receiver for it. getInitData reads the OrderListData passed in the arguments and calls
 * getParcelDetal. That method fetches the change detail, keeps it in parcelChangeDetail, fills the
 * sender, receiver, goods, service and fee rows, and seeds the inherited receiver address. Tapping
 * the receiver opens the address picker. The title's right button goes through saveParcelData's
 * confirmation to saveData, which posts the parcel number with the receiver fields. Because the
 * base price request is suppressed, every amount shown comes from the detail response.
 */
package com.velmebex.express.record

import com.velmebex.enterpriseuser.fill.BaseFillFragment
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.fill.ExtraData
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.ParcelChangeDetail
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.express.address.ReceiverAddressFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.record.data.ModifyParcelBody
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.utils.getCodText
import com.velmebex.express.utils.getMoneyText
import com.velmebex.express.utils.getWeightText
import com.velmebex.express.utils.getWeightTextLong
import kotlinx.android.synthetic.main.fragment_fill.*
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivityForResult
import result.ResultHandler
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

/**
 * The Hilt plugin form of AndroidEntryPoint makes the generated Hilt_UpdateParcelFragment extend
 * BaseFillFragment, so the fill layout's views and fields such as mReceiverAddressData come from
 * that base.
 */
@AndroidEntryPoint(BaseFillFragment::class)
class UpdateParcelFragment : Hilt_UpdateParcelFragment() {
    /**
     * Stays null until getParcelDetal gets a response with code 1, and saveData reads its pno with
     * a non-null assertion.
     */
    private var parcelChangeDetail: ParcelChangeDetail? = null


    /**
     * The base observers are kept. The extra prompt subscription has an empty success handler, so
     * prompt results do not change this screen.
     */
    override fun dataObserver() {
        super.dataObserver()

        configViewModel.prompt.observe(this, ResultObserver { result ->
            ResultHandler.onSuccess(result) { }
        })
    }

    /**
     * Only the title text and contact arrows are set here. The form contents arrive later,
     * asynchronously, from the detail request.
     */
    override fun getInitData() {

        fill_title.tvTitle.text = getString(R.string.modify)


        // Hides the right-side arrow on both contact rows. receiverContact's arrow is hidden again
        // in onViewPrepared.
        deliverContact.mContactRight.isVisible = false
        receiverContact.mContactRight.isVisible = false

        // Without arguments, or without a "parcelData" entry, no detail is fetched, the form stays
        // empty, and saving is refused by saveParcelData's null check.
        arguments?.also {
            (it.getSerializable("parcelData") as OrderListData?)?.also {
                getParcelDetal(it.pno)
            }
        }
    }

    /**
     * Runs after the base view setup, so these disables and hides override whatever the fill form
     * enabled by default.
     */
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        // Goods type, weight, COD and the insurance layouts are locked because this screen only
        // edits the receiver. Their values are filled later from the detail.
        typeAndWeight.isEnabled = false
        insuredView.isVisible = false
        codView.isEnabled = false
        llCod.isEnabled = false
        _freight_layout.isEnabled = false
        _freight_layout.mCheckBox.setEnabled(false)
        _insurance_layout.isEnabled = false
        _packaging_insurance_layout.isEnabled = false
        _packaging_insurance_layout.mCheckBox.isEnabled = false
        receiverContact.mContactRight.isVisible = false

        tvHintForOverWeight.isVisible = false
        tvBasePrice.isVisible = false
        tvExtraHint.isVisible = false
        _coupon.isVisible = false
        tvCouponFee.isVisible = false

        // 120: request code for picking the receiver address
        receiverContact.clickWithTrigger {
            // The current mReceiverAddressData, which after loading holds the parcel's existing
            // receiver, is passed so the picker opens prefilled.
            startActivityForResult<UserShellActivity>(
                120,
                "fragment_class_name" to ReceiverAddressFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putSerializable("address_data", mReceiverAddressData)
                    putInt("address_type", 2)
                })
        }

        // Replaces the fill form's submit action with the modify flow.
        fill_title.tvRight.clickWithTrigger {
            saveParcelData()
        }

        // Empty listeners replace the base reactions to the speed checkbox and to COD focus, so
        // these inputs trigger nothing here.
        v_fragment_fill_speed.setOnCheckedListener { }
        codInput.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
    }

    /**
     * Disables the fee and large-item layouts again, so whenever the base calls this hook they
     * stay locked.
     */
    override fun doSome() {
        _freight_layout.isEnabled = false
        _insurance_layout.isEnabled = false
        _packaging_insurance_layout.isEnabled = false
        _big_deal_layout.isEnabled = false
    }

    /**
     * Suppresses the base price request. Fee rows are filled from the detail's amounts in
     * getParcelDetal instead.
     */
    override fun getPriceFee() {
        //不请求
    }

    /**
     * Checks the input first, then asks for confirmation, and only the positive button calls
     * saveData.
     */
    override fun saveParcelData() {
        // Refuses only when neither value exists. Once the detail has loaded, both are set, so
        // after a successful load this check always passes.
        if (mReceiverAddressData == null && parcelChangeDetail == null) {
            userToast(getString(R.string.please_fill_receive_msg))
            return
        }

        // Cancelling does nothing, so the form stays as it is and can be submitted again.
        alert(getString(R.string.modifyParcelMsgTip)) {
            positiveButton(R.string.confirm_text) {
                saveData()
            }
            negativeButton(R.string.cancel) { }
        }.show()
    }

    /**
     * The update only asks for the parcel number and the receiver's name, phone and detail
     * address, with empty strings when no address is set. Other fields shown on screen are not
     * sent.
     */
    fun saveData() {
        val loadingDialog = LoadingDialog(_mActivity)
        // Not cancelable, so the user cannot leave the dialog while the request runs. It is
        // dismissed when awaitFlashResponse returns.
        loadingDialog.setCancelable(false)
        loadingDialog.show()

        // launchWhenCreated suspends the block until the lifecycle reaches CREATED, and it is
        // cancelled when the lifecycle is destroyed.
        lifecycleScope.launchWhenCreated {
            // A Retrofit instance is built for each call, on the shared HTTP client with Gson
            // conversion, against AppUrls.fetchCallUrl().
            Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build().create(RecordService::class.java)
                .modifyParcelMsg(
                    ModifyParcelBody(
                        parcelChangeDetail!!.pno,
                        mReceiverAddressData?.name ?: "",
                        mReceiverAddressData?.phone ?: "",
                        mReceiverAddressData?.detail_address ?: ""
                    )
                )
                .awaitFlashResponse().also {
                    // Dismissed for every outcome, including a null response, before the result is
                    // checked.
                    loadingDialog.dismiss()
                    // Only code 1 counts as success. Any other response, or null, just closes the
                    // dialog and leaves the form open for a retry.
                    if (it != null && it.code == 1) {
                        userToast(R.string.success_update_parcel_msg)
                        // RESULT_OK with an empty Intent signals the caller that the parcel
                        // changed, and then the host activity is closed.
                        _mActivity.setResult(Activity.RESULT_OK, Intent())
                        _mActivity.finish()
                    }
                }
        }
    }

    /**
     * Fills the whole form from one detail response. Nothing is applied unless the code is 1 and
     * the view still exists.
     */
    private fun getParcelDetal(pno: String) {
        // Same lifecycle scope as saveData. A response that arrives after destruction is not
        // applied, because the coroutine is cancelled.
        lifecycleScope.launchWhenCreated {
            Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build().create(RecordService::class.java)
                .getPreParcelChangeDetail(pno)
                .awaitFlashResponse()?.takeIf {
                    // The synthetic lookup returns null once the fragment view is gone, so
                    // checking receiverContact skips the fill instead of touching missing views.
                    it.code == 1 && receiverContact != null /*防止crash*/
                }?.data?.also { data ->
                    parcelChangeDetail = data

                    // The second line joins district, city and province with spaces, after the
                    // detail address and a newline.
                    deliverContact.updateViews(
                        data.src_name,
                        data.src_phone,
                        data.src_detail_address + "\n" + "${data.src_district_name} ${data.src_city_name} ${data.src_province_name}"
                    )

                    // Same layout as the sender row, filled with the destination fields.
                    receiverContact.updateViews(
                        data.dst_name,
                        when {
                            // When a home phone exists, both numbers are shown as
                            // "dst_phone,dst_home_phone". Otherwise only dst_phone is shown.
                            data.dst_home_phone.isNullOrEmpty() -> data.dst_phone
                            else -> data.dst_phone + "," + data.dst_home_phone
                        },
                        data.dst_detail_address + "\n" + "${data.dst_district_name} ${data.dst_city_name} ${data.dst_province_name}"
                    )

                    // Holds the goods category as a ConfigItem of the code and its display text,
                    // in the inherited field the base form reads.
                    mTypeData = ConfigItem(
                        data.article_category,
                        data.article_category_text
                    )
                    mWidth = data.width
                    mLength = data.length
                    mHeight = data.height
                    // The weight is formatted to text by getWeightTextLong and then parsed back
                    // into a Double for the inherited weight value.
                    mWeightValue = data.weight.getWeightTextLong().toDouble()
                    // The dimensions are appended only when length is above zero, in
                    // length*width*height order. For example, 30, 20 and 10 give "<category>
                    // <weight> KG 30*20*10CM"; a length of 0 adds nothing.
                    typeAndWeight.tvMiddle.text = "${data.article_category_text} ${
                        data.weight.getWeightText()
                    } KG" + "${
                        if (data.length > 0) (" " + data.length + "*" + data.width + "*" + data.height + "CM") else ""
                    }"

                    // The COD row is shown and filled only for COD parcels. The input is disabled
                    // in every case.
                    if (data.cod_enabled) {
                        llCod.isVisible = true
                        codInput.setText(data.cod_amount.getCodText())
                    }
                    codInput.isEnabled = false


                    // Reflects the freight insurance flag. The checkbox itself was disabled in
                    // onViewPrepared.
                    _freight_layout.setCheck(data.freight_insure_enabled)

                    if (data.insured) {
                        _insurance_layout.setParams(data.insure_amount, data.insure_declare_value)
                    }

                    // The express category decides which of the speed and large-item checkboxes
                    // show. Category 2 checks and locks speed and hides the large-item box; 4 does
                    // the reverse; any other value hides both.
                    when (data.express_category) {
                        2 -> {
                            v_fragment_fill_speed.setCheck(true)
                            v_fragment_fill_speed.mCheckBox.isEnabled = false
                            _big_deal_layout.mCheckBox.isVisible = false
                        }
                        4 -> {
                            //大件物品
                            _big_deal_layout.setCheck(true)
                            v_fragment_fill_speed.mCheckBox.isVisible = false
                            _big_deal_layout.mCheckBox.isEnabled = false
                        }
                        else -> {
                            //普通快件
                            v_fragment_fill_speed.mCheckBox.isVisible = false
                            _big_deal_layout.mCheckBox.isVisible = false
                        }
                    }
                    // INVISIBLE keeps the info text's space in the layout, and the speed row as a
                    // whole is disabled.
                    v_fragment_fill_speed.mTvInfoOne.visibility = View.INVISIBLE
                    v_fragment_fill_speed.isEnabled = false


                    // Sums every entry whose key is either of the two base-price keys. For
                    // example, entries of 500 and 3000 give 3500, and a null amount_list gives 0.
                    val totalPrice = data.amount_list?.filter {
                        it.key == "HAPPY_RETURN_AMOUNT" || it.key == "PARCEL_AMOUNT_BEFORE"
                    }?.sumOf {
                        it.amount
                    } ?: 0L
                    val priceText = totalPrice.getMoneyText()
                    tvBasePrice.isVisible = true
                    // The span runs from length minus priceText.length to the end, so only the
                    // amount suffix is colored. A 12-character string with a 5-character amount
                    // colors indices 7 to 12.
                    tvBasePrice.text =
                        SpannableString(resources.getString(R.string.parcelPrice) + "  " + priceText).apply {
                            setSpan(
                                ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                length - priceText.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }

                    // Sums every coupon deduction entry. The discount row is shown only when the
                    // sum is above zero, with a minus sign before the amount.
                    val discount = data.amount_list?.filter {
                        it.key == "COUPON_DEDUCTION_AMOUNT"
                    }?.sumOf {
                        it.amount
                    } ?: 0L
                    val discountText = discount.getMoneyText()
                    if (discount > 0) {
                        tvCouponFee.isVisible = true
                        tvCouponFee.text =
                            SpannableString(resources.getString(R.string.discount) + "  -" + discountText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - discountText.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                    }
                    // The COD fee row is filled when the fee is positive and hidden otherwise. The
                    // same filled-or-hidden pattern follows for freight insurance, value insurance
                    // and packaging damage.
                    if (data.cod_poundage_amount > 0) {
                        val codText = data.cod_poundage_amount.getMoneyText()
                        tvCodPrice.text =
                            SpannableString(resources.getString(R.string.codFee) + "  " + codText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - codText.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                    } else {
                        tvCodPrice.isVisible = false
                    }
                    if (data.freight_insure_enabled) {
                        val freightInsuranceText = data.freight_insure_amount.getMoneyText()
                        tvfreightInsurance.text =
                            SpannableString(getString(R.string.freight_insurance_) + "  " + freightInsuranceText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - freightInsuranceText.length,
                                    length,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                        // The freight layout also shows the amount on its right, with its checkbox
                        // checked, although that checkbox stays disabled.
                        _freight_layout.setRightText(freightInsuranceText)
                        _freight_layout.mCheckBox.isChecked = true
                    } else {
                        tvfreightInsurance.isVisible = false
                        _freight_layout.mCheckBox.isVisible = false
                    }
                    if (data.insured) {
                        val valueInsuranceText = data.insure_amount.getMoneyText()
                        tvInsurance.text =
                            SpannableString(getString(R.string.value_insurance_feeincluding_vat_) + "  " + valueInsuranceText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - valueInsuranceText.length,
                                    length,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                    } else {
                        tvInsurance.isVisible = false
                    }
                    // Copies the packaging-damage insurance flag and amount into the inherited
                    // fields before they are displayed.
                    mOpdInsureEnabled = data.opd_insure_enabled
                    mOpdInsureAmount = data.opd_insure_amount
                    // When the flag is false, tvDamage is hidden here. The later opd_insure_amount
                    // check can still show it again.
                    if (data.opd_insure_enabled) {
                        val damageText = data.opd_insure_amount.getMoneyText()
                        tvDamage.text =
                            SpannableString(getString(R.string.out_packaging_breaking) + "  " + damageText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - damageText.length,
                                    length,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                        _packaging_insurance_layout.mCheckBox.isChecked = true
                        _packaging_insurance_layout.setRightText(data.opd_insure_amount.getMoneyText())
                    } else {
                        _packaging_insurance_layout.mCheckBox.isVisible = false
                        tvDamage.isVisible = false
                    }

                    // The total comes straight from total_amount. It is not computed from the rows
                    // above.
                    val totalAmount = data.total_amount.getMoneyText()
                    tvTotalPrice.text =
                        SpannableString(resources.getString(R.string.total_price) + "  " + totalAmount).apply {
                            setSpan(
                                ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                length - totalAmount.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    // The delivery method text is set only when a category is present. With a null
                    // category, the base text stays.
                    data.delivery_method_category?.also {
                        _delivery_method.tvMiddle.text = data.delivery_method_category_text
                    }


                    /*收件人信息*/
                    mReceiverAddressData = AddressData(
                        data.dst_name,
                        data.dst_phone,
                        data.dst_home_phone,
                        data.dst_country_code,
                        data.dst_province_code,
                        data.dst_city_code,
                        data.dst_district_code ?: "",
                        data.dst_province_name,
                        data.dst_city_name,
                        data.dst_district_name ?: "",
                        data.dst_detail_address,
                        data.dst_postal_code, false, false
                    )
                    // The sender's codes and the COD flag are kept in the inherited extra data
                    // alongside the receiver address set just above.
                    extraDeliveryData = ExtraData(
                        data.cod_enabled, 0, data.src_country_code,
                        data.src_province_code, data.src_city_code, data.src_postal_code,
                        data.src_district_code
                    )


                    // Only the first COD transfer entry is taken, unlike the price and coupon
                    // sums. Entries of 40 and 60 give 40, and no entry gives 0.
                    val codTransferFee = data.amount_list?.filter {
                        it.key == "COD_TRANSFER_AMOUNT"
                    }?.firstOrNull()?.amount ?: 0L
                    if (codTransferFee > 0) {
                        val feeText = codTransferFee.getMoneyText()
                        tvCodTransFee.text =
                            SpannableString(getString(R.string.cod_transfer_fee) + "  " + feeText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - feeText.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                        // This runs only inside the positive branch, so the row is made visible
                        // here. It is left untouched when the fee is 0.
                        tvCodTransFee.isVisible = codTransferFee != 0L
                    }

                    // The speed row text is set only when speed_amount is positive. Its visibility
                    // is not changed here.
                    if (data.speed_amount > 0) {
                        val speedText = data.speed_amount.getMoneyText()
                        tvSpeed.text =
                            SpannableString(getString(R.string.speed_cost) + "  " + speedText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - speedText.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                    }

                    // Any positive amount shows and rewrites the damage row, even when
                    // opd_insure_enabled was false and the row had been hidden above.
                    if (data.opd_insure_amount > 0) {
                        val opdInsureText = data.opd_insure_amount.getMoneyText()
                        tvDamage.isVisible = true
                        tvDamage.text =
                            SpannableString(getString(R.string.out_packaging_breaking) + "  " + opdInsureText).apply {
                                setSpan(
                                    ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                                    length - opdInsureText.length, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                    }

                    // The first upcountry entry decides whether the surcharge hint appears. A zero
                    // or missing entry leaves tvExtraHint hidden, as set in onViewPrepared.
                    val upCountryFee = data.amount_list?.filter {
                        it.key == "UPCOUNTRY_AMOUNT"
                    }?.firstOrNull()?.amount ?: 0L
                    if (upCountryFee > 0) {
                        tvExtraHint.isVisible = true
                        // Category 1 uses the upcountry wording, and any other value uses the
                        // travel-area wording. Both add the fee amount and a clickable phrase with
                        // an empty click action.
                        when (data.region_surcharge_category) {
                            1 -> {
                                val hint =
                                    getString(R.string.upcountry_tip) + upCountryFee.getMoneyText()
                                val alertText = getString(R.string.upcountry)

                                SpannableUtils.addClickSpannable(
                                    tvExtraHint,
                                    hint,
                                    alertText
                                ) { }

                            }
                            else -> {
                                val hint =
                                    getString(R.string.include_travel_area_fee) + upCountryFee.getMoneyText()
                                val alretText = getString(R.string.travel_area)

                                SpannableUtils.addClickSpannable(
                                    tvExtraHint,
                                    hint,
                                    alretText
                                ) { }
                            }
                        }
                    }
                    // Hidden last, after all other rows are filled.
                    _cdc_type.isVisible = false
                }
        }
    }

    /**
     * Only delegates to the base, and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
