/*
 * Loads and shows the full details of one order. When the view is prepared, the fragment reads an
 * OrderListData from the "parcelData" argument and passes its id to getNetData. getNetData shows a
 * blocking loading dialog and builds a Retrofit RecordService against fetchCallUrl(). It then
 * requests the order detail inside the fragment's lifecycleScope. Only when the response code is 1
 * does the OrderDetailData fill the sender and receiver blocks and the fee, COD, insurance and
 * parcel rows; rows whose value is zero, null or empty are usually hidden. The settlement category
 * row uses the cached user profile, which is read before the request starts.
 */
package com.velmebex.enterpriseuser.record

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.Amounts
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import kotlinx.android.synthetic.main.order_display_fragment_layout.*
import money.MoneyFormatter
import postal.TrackingTextHelper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Open so a subclass can override getNetData and load the same layout from another source.
 */
open class OrderInfoFragment : BaseFragment() {
    /**
     * Created on first use, which is the first getNetData call.
     */
    private val userCacheService: UserCacheService by lazy { UserCacheService() }

    override fun getLayoutRes() = R.layout.order_display_fragment_layout

    /**
     * Each call shows a new dialog and builds a new Retrofit instance, so calling it twice runs
     * two independent requests that fill the same views.
     */
    protected open fun getNetData(id: String) {
        // Assigned at the start of the data block before any read, so the lateinit access cannot
        // throw inside that block.
        lateinit var orderDetailData: OrderDetailData
        // Not cancelable, so the user cannot leave the dialog up or dismiss it early while the
        // request runs; the finally block below is its only dismissal.
        val loadingDialog = LoadingDialog(_mActivity).apply {
            setCancelable(false)
            show()
        }
        // Captured before the coroutine starts, so the settlement category reflects the cache at
        // call time. A null user leaves profile null, and the row then gets null text.
        val userCenter = userCacheService.kaUser()
        val profile = userCenter?.profile
        // The block waits until the lifecycle is at least CREATED and is cancelled with the
        // fragment, not with its view. That is why the views can be gone by the time the response
        // arrives.
        lifecycleScope.launchWhenCreated {
            // There is no catch here. An exception from building the client or from the call still
            // dismisses the dialog, then propagates out of the coroutine, and nothing is rendered.
            val response = try {
                val service = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(fetchCallUrl())
                    .build()
                    .create(RecordService::class.java)

                // The result can be null, which the check below treats the same as a non-1 code.
                service.getOrderDetail(id).awaitFlashResponse()
            } finally {
                // Dismissed before any check, so the dialog closes even when the code is not 1,
                // the views are gone, or the request does not complete.
                loadingDialog.dismiss()
            }

            // Only fill the views while the layout is still attached
            if (response != null && response.code == 1 && tvSrcName != null) {
                // A null data payload renders nothing and leaves every view in its layout state.
                response.data?.also { data ->
                    orderDetailData = data
                    // The resource label and the name are joined by one space, for example label +
                    // " " + "Ana".
                    tvSrcName.text = "${getString(R.string.sender_)} ${orderDetailData.src_name}"
                    with(TrackingTextHelper) {
                        // The first line is the detail address. The second line is district, city
                        // and province separated by spaces, with the resolvePostalCode result
                        // appended right after the province and no separator added here.
                        sendAddress.text =
                            orderDetailData.src_detail_address + "\n" + orderDetailData.src_district_name + " " + orderDetailData.src_city_name + " " + orderDetailData.src_province_name+
                                data.src_postal_code.resolvePostalCode()
                    }
                    tvDstName.text =
                        "${getString(R.string.collect_)} ${orderDetailData.dst_name}"
                    with(TrackingTextHelper) {
                        receiverAddress.text =
                            orderDetailData.dst_detail_address + "\n" + orderDetailData.dst_district_name + " " + orderDetailData.dst_city_name + " " + orderDetailData.dst_province_name +
                                data.dst_postal_code.resolvePostalCode()
                    }
                    tabType.tvMiddle.text = orderDetailData.article_category_text
                    tabWeight.tvMiddle.text = "${MoneyFormatter.getWeightText(orderDetailData.weight)}  KG"
                    // Hidden here and shown again only in the other-article branch near the end.
                    // There its text is overwritten with cogs_amount, so this insure_declare_value
                    // text is visible only if that branch runs.
                    tabValue.visibility = View.GONE
                    tabValue.tvMiddle.text = MoneyFormatter.getMoneyText(orderDetailData.insure_declare_value)

                    // Inside this branch cod_enabled is already true, so the amount shown depends
                    // only on cod_amount. Zero gives the literal "0.00", and 2500 gives the
                    // MoneyFormatter text for 2500.
                    if (orderDetailData.cod_enabled) {
                        tabCODNumber.apply {
                            tvName.text = getString(R.string.codAmount)
                            tvMiddle.text = if (orderDetailData.cod_enabled && orderDetailData.cod_amount != 0L) {
                                MoneyFormatter.getMoneyText(orderDetailData.cod_amount)
                            } else {
                                "0.00"
                            }
                        }
                        // The COD fee row appears only for a non-zero estimate; a zero estimate
                        // hides it even when COD is enabled.
                        if (orderDetailData.estimate_cod_amount != 0L) {
                            tabCodFee.visibility = View.VISIBLE
                            tabCodFee.tvMiddle.text =
                                MoneyFormatter.getMoneyText(orderDetailData.estimate_cod_amount)
                        } else {
                            tabCodFee.visibility = View.GONE
                        }
                    } else {
                        tabCODNumber.visibility = View.GONE
                        tabCodFee.visibility = View.GONE
                    }
                    tabProductType.tvMiddle.text =
                        orderDetailData.express_category_text
                    // A missing SLA object hides the predicted arrival row instead of leaving
                    // stale text in it.
                    if (orderDetailData.speed_sla_dto == null) {
                        tabPreArriveTime.visibility = View.GONE
                    } else {
                        orderDetailData.speed_sla_dto?.apply {
                            tabPreArriveTime.visibility = View.VISIBLE
                            tabPreArriveTime.tvName.text = getString(R.string.speed_predict_arrive_date)
                            tabPreArriveTime.tvMiddle.text = this.theoretical_finished_at_text
                        }
                    }

                    // An empty note leaves the hint in whatever visibility the layout gives it; it
                    // is never explicitly hidden.
                    if (!TextUtils.isEmpty(orderDetailData.up_country_note)) {
                        tvExtraHint.visibility = View.VISIBLE
                        tvExtraHint.text = orderDetailData.up_country_note
                    }

                    if (orderDetailData.estimate_total_amount != 0L) {
                        tabTotalPrice.visibility = View.VISIBLE
                        tabTotalPrice.tvName.text = getString(R.string.estimate_total_price)
                        tabTotalPrice.tvMiddle.text =
                            MoneyFormatter.getMoneyText(orderDetailData.estimate_total_amount)
                    } else {
                        tabTotalPrice.visibility = View.GONE
                    }

                    tabSettlementCategory.tvMiddle.text = profile?.settlement_category_text

                    // Sums the amounts of the HAPPY_RETURN_AMOUNT and PARCEL_AMOUNT entries. A
                    // null list or no matching items yields 0. For example, PARCEL_AMOUNT 1200,
                    // HAPPY_RETURN_AMOUNT 300 and COD_TRANSFER_AMOUNT 50 give 1500. The Long sum
                    // wraps silently on overflow.
                    val totalParcel = orderDetailData.order_amounts?.run {
                        val parcelList: ArrayList<Amounts> = arrayListOf()
                        forEach {
                            if (it.item == "HAPPY_RETURN_AMOUNT" || it.item == "PARCEL_AMOUNT") {
                                parcelList.add(it)
                            }
                        }
                        if (parcelList.isNullOrEmpty()) {
                            null
                        } else {
                            parcelList
                        }
                    }?.run {
                        var total = 0L
                        forEach { total += it.amount }
                        total
                    } ?: 0L

                    // The label appends price_policy_text in parentheses. A zero total hides the
                    // row, whether the zero came from no entries or from entries that sum to 0.
                    if (totalParcel != 0L) {
                        tabParcelNumber.apply {
                            visibility = View.VISIBLE
                            tvName.text = "${getString(R.string.parcelPrice)}(${orderDetailData.price_policy_text})"
                            tvMiddle.text = MoneyFormatter.getMoneyText(totalParcel)
                        }
                    } else {
                        tabParcelNumber.visibility = View.GONE
                    }

                    if (orderDetailData.estimate_package_fee != 0) {
                        tabMaterialNumber.visibility = View.VISIBLE
                        tabMaterialNumber.tvMiddle.text =
                            MoneyFormatter.getMoneyText(orderDetailData.estimate_package_fee)
                    } else {
                        tabMaterialNumber.visibility = View.GONE
                    }

                    tvSrcPhone.text = orderDetailData.src_phone
                    // The home phone is appended after a comma with no space, for example
                    // "0812,0213". An empty or null home phone shows dst_phone alone.
                    tvDstPhone.text =
                        if (orderDetailData.dst_home_phone.isNullOrEmpty()) {
                            orderDetailData.dst_phone
                        } else {
                            "${orderDetailData.dst_phone},${orderDetailData.dst_home_phone}"
                        }

                    // A single null dimension shows "-". Otherwise the text is
                    // length*width*height, for example "30*20*10 CM".
                    if (orderDetailData.length == null || orderDetailData.width == null || orderDetailData.height == null) {
                        tabSize.tvMiddle.text = "-"
                    } else {
                        tabSize.tvMiddle.text = "${orderDetailData.length}*${orderDetailData.width}*${orderDetailData.height} CM"
                    }
                    receiveTime.visibility = View.GONE

                    // Only a strictly positive deduction is shown, in red with a leading minus;
                    // zero or negative values hide the row.
                    if (orderDetailData.coupon_deduction_amount > 0) {
                        couponView.apply {
                            visibility = View.VISIBLE
                            tvMiddle.setTextColor(Color.RED)
                            tvMiddle.text = "-${MoneyFormatter.getMoneyText(orderDetailData.coupon_deduction_amount)}"
                        }
                    } else {
                        couponView.visibility = View.GONE
                    }

                    if (orderDetailData.promo_amount > 0) {
                        tabCouponCode.apply {
                            visibility = View.VISIBLE
                            tvMiddle.setTextColor(Color.RED)
                            tvMiddle.text = "-${MoneyFormatter.getMoneyText(orderDetailData.promo_amount)}"
                        }
                    } else {
                        tabCouponCode.visibility = View.GONE
                    }

                    // The container is made visible only after a successful load, so a failed or
                    // non-1 response leaves it in its layout state.
                    viewsContainer.visibility = View.VISIBLE
                    // The check uses == true so that a null flag counts as not enabled. A zero
                    // estimate shows the "bought" label instead of an amount.
                    if (orderDetailData.freight_insure_enabled == true) {
                        tab_freight_insurance.visibility = View.VISIBLE
                        tab_freight_insurance.tvMiddle.text =
                            if (orderDetailData.freight_insure_enabled == true) {
                                if (orderDetailData.estimate_freight_insure_amount == 0) {
                                    getString(R.string.bought)
                                } else {
                                    MoneyFormatter.getMoneyText(orderDetailData.estimate_freight_insure_amount)
                                }
                            } else {
                                getString(R.string.no_freight_insurance)
                            }
                    } else {
                        tab_freight_insurance.visibility = View.GONE
                    }

                    // A zero insure_amount while insured shows the "bought" label. When not
                    // insured, the no_freight_insurance string serves as the generic "none" text,
                    // as it does in several rows below.
                    _insurance_price.tvMiddle.text = if (orderDetailData.insured) {
                        if (orderDetailData.insure_amount == 0) {
                            getString(R.string.bought)
                        } else {
                            MoneyFormatter.getMoneyText(orderDetailData.insure_amount)
                        }
                    } else {
                        getString(R.string.no_freight_insurance)
                    }
                    // The declared value is shown only when insured and non-zero; otherwise the
                    // row shows the "none" text.
                    _insurance_declare.tvMiddle.text = if (orderDetailData.insured && orderDetailData.insure_declare_value != 0) {
                        "${MoneyFormatter.getMoneyText(orderDetailData.insure_declare_value)}"
                    } else {
                        getString(R.string.no_freight_insurance)
                    }

                    // Only express_category 2 shows speed_amount; every other category shows the
                    // "none" text.
                    _speed_price.tvMiddle.text =
                        if (orderDetailData.express_category != 2) {
                            getString(R.string.no_freight_insurance)
                        } else {
                            "${MoneyFormatter.getMoneyText(orderDetailData.speed_amount)}"
                        }
                    _delivery_method.tvMiddle.text =
                        orderDetailData.delivery_method_category_text
                    // Drops this row's top margin and hides its arrow. The cast throws
                    // ClassCastException if the parent does not supply margin layout params.
                    val params = _delivery_method.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = 0
                    _delivery_method.layoutParams = params
                    _delivery_method.ivRight.visibility = View.GONE

                    // When the flag is false, the estimate is not shown, whatever its value.
                    if (orderDetailData.opd_insure_enabled) {
                        tab_packaging_insurance.tvMiddle.text = MoneyFormatter.getMoneyText(orderDetailData.estimate_opd_insure_amount).toString()
                    } else {
                        tab_packaging_insurance.tvMiddle.text = getString(R.string.no_freight_insurance)
                    }

                    // Collects the COD_TRANSFER_AMOUNT entries; turning an empty list into null
                    // guarantees index 0 exists below.
                    val codTransferAmountArray  = orderDetailData.order_amounts?.run {
                        val parcelList: ArrayList<Amounts> = arrayListOf()
                        forEach {
                            if (it.item == "COD_TRANSFER_AMOUNT") {
                                parcelList.add(it)
                            }
                        }
                        if (parcelList.isNullOrEmpty()) {
                            null
                        } else {
                            parcelList
                        }
                    }
                    // Only the first matching entry is used. Two entries of 50 and 70 show 50, and
                    // no entry gives 0.
                    val tranfeeAmount = if (codTransferAmountArray != null && codTransferAmountArray[0] != null){
                        codTransferAmountArray[0].amount
                    } else{
                        0L
                    }
                    // A zero transfer amount, from a missing entry or a real 0, shows the "none"
                    // text.
                    tabCodTransferFee.tvMiddle.text = if (tranfeeAmount == 0L) {
                                                getString(R.string.no_freight_insurance)
                                            } else {
                                                MoneyFormatter.getMoneyText(tranfeeAmount).toString()
                                            }

                    // Both a description and a positive goods amount are required. When they are
                    // present, the arrow, the description text and the declared value row with
                    // cogs_amount are all enabled together.
                    if (!orderDetailData.other_article_desc.isNullOrEmpty() && orderDetailData.cogs_amount > 0) {
                        tabType.apply {
                            ivRight.visibility = View.VISIBLE
                            tabType_detail.text = orderDetailData.other_article_desc
                            tabValue.visibility = View.VISIBLE
                            tabValue.tvName.text = getString(R.string.declared_value)
                            tabValue.tvMiddle.text =
                                MoneyFormatter.getMoneyText(orderDetailData.cogs_amount)
                            // Toggles the other-article description under the type row
                            ivRight.clickWithTrigger {
                                tabType_detail.visibility =
                                    if (tabType_detail.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                            }
                        }
                    }
                    // A null or empty settlement type text hides the row.
                    if (orderDetailData.settlement_type_text.isNullOrEmpty()) {
                        cdc_type.visibility = View.GONE
                    } else {
                        cdc_type.visibility = View.VISIBLE
                        cdc_type.tvMiddle.text = orderDetailData.settlement_type_text
                    }
                }
            }
        }
    }

    /**
     * Back always pops this fragment, whether or not the request has finished.
     */
    protected override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        titlebar.back.setOnClickListener {
            pop()
        }
        // A missing argument means no request and no dialog. A value of another type makes the
        // cast throw ClassCastException.
        arguments?.getSerializable("parcelData")?.let {
            it as OrderListData
            getNetData(it.id)
        }
    }


    /**
     * The request coroutine is not cancelled here, because it belongs to the fragment lifecycle;
     * the view check in getNetData covers a response that arrives after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
