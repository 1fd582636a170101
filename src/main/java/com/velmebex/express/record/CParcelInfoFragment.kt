/*
 * Shows the details of one parcel, looked up by its number, and fills a fixed layout of rows from
 * the response. onViewPrepared reads the parcel number and the received/sent flag from the
 * arguments. It registers the observer and then starts the request through ParcelViewModel. The
 * observer closes the loading dialog and passes a successful ParcelInfoData to setInitData, which
 * gives it to the caller's callback and then sets every row's text and visibility in a fixed
 * order. isReceiveParcel and mPno are set before any request, and onHiddenChanged uses them to
 * fetch again when the page reappears.
 */
package com.velmebex.express.record

import com.velmebex.core.fragment.BaseFragment
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.parcel.ParcelViewModel
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.tabview.UserTabView
import dagger.hilt.android.AndroidEntryPoint
import money.MoneyFormatter
import postal.TrackingTextHelper
import result.ResultHandler
import javax.inject.Inject

/** [info] is the caller's; a page the system recreates (after a rotation) has none and still shows its parcel. */
@AndroidEntryPoint(BaseFragment::class)
class CParcelInfoFragment(private val info: (ParcelInfoData) -> Unit = {}) : Hilt_CParcelInfoFragment() {

    // The flag of this injected switch decides the final step of setInitData. The weight, size and
    // charged-weight rows are hidden only when the flag is 1, the page shows a received parcel and
    // the data asks to hide them.
    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    // Set from the arguments in onViewPrepared before any request. It chooses the direction string
    // sent with the detail request, hides the price rows up front and is part of the weight/size
    // hiding condition.
    var isReceiveParcel = false
    // Parcel number from the "pno" argument. While it is null, onViewPrepared stops before
    // registering the observer, and onHiddenChanged makes no request.
    var mPno: String? = null

    // Scoped to this fragment, so the detail LiveData belongs to the fragment rather than to its
    // view, while the observer is bound to the view's lifecycle.
    private val orderViewModel: ParcelViewModel by viewModels()

    // Holds the dialog opened by getParcelInfo so the observer can dismiss it when a result
    // arrives.
    var loadingDialog: LoadingDialog? = null

    // Opens a non-cancelable loading dialog and then starts the request. The result comes back
    // only through the observer registered in initObserver, which is also the only place the
    // dialog is dismissed, so initObserver has to run first.
    private fun getParcelInfo(pno: String) {
        loadingDialog = LoadingDialog(_mActivity).also {
            it.setCancelable(false)
            it.show()
        }
        // The second field is the direction. For example, a received parcel with number "P1" sends
        // ("P1", "SEND_TO_ME"), and a sent one sends ("P1", "MY_SEND").
        orderViewModel.parcelDetail(ParcelDetailBody(pno, if (isReceiveParcel) "SEND_TO_ME" else "MY_SEND"))
    }

    private fun initObserver() {
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and must be registered again for each new view.
        orderViewModel.parcelDetail.observe(viewLifecycleOwner, ResultObserver<ParcelInfoData> {
            // The dialog is dismissed for every emitted result before the success check, so a
            // failed request also clears the loading state. Only successful data reaches
            // setInitData.
            loadingDialog?.dismiss()
            ResultHandler.onSuccess(it) { data ->
                setInitData(data)
            }
        })
    }

    private fun ifShow(created_at: Long): Boolean {
        return false
    }

    // Steps run top to bottom, and later ones can overwrite earlier ones. tabValue first gets the
    // insured value, then it is replaced by the declared value when a category description and a
    // positive cogs_amount exist. The visibility of tabSize and tabChargedWeight can be turned off
    // again by the final hiding step.
    @SuppressLint("SetTextI18n")
    fun setInitData(parcelDetailData: ParcelInfoData) {
        // The observer is tied to the view's lifecycle, and this check still guards against a
        // missing view. Returning here also skips the `info` callback for that result.
        if (view?.findViewById<TextView>(R.id.tvSrcName) == null) {
            return
        }
        info(parcelDetailData)
        requireView().findViewById<TextView>(R.id.tvSrcName).text = SpannableStringBuilder(
            "${getString(R.string.sender_)}\t${parcelDetailData.src_name}\t${parcelDetailData.src_phone}"
        )
        // A null district becomes "", but the space after it stays. With district null, city "A"
        // and province "B", the middle line reads " A B". The third line is the postal code as
        // resolved by TrackingTextHelper.
        requireView().findViewById<TextView>(R.id.sendAddress).text = (
                "${parcelDetailData.src_detail_address}\n" +
                        "${parcelDetailData.src_district_name?.let { parcelDetailData.src_district_name } ?: ""} " +
                        "${parcelDetailData.src_city_name} ${parcelDetailData.src_province_name}\n" +
                        TrackingTextHelper.resolvePostalCode(parcelDetailData.src_postal_code)
                )
        requireView().findViewById<TextView>(R.id.tvDstName).text = SpannableStringBuilder(
            "${getString(R.string.collect_)}\t${parcelDetailData.dst_name}\t${parcelDetailData.dst_phone}"
        )
        requireView().findViewById<TextView>(R.id.receiverAddress).text = (
                "${parcelDetailData.dst_detail_address}\n" +
                        "${parcelDetailData.dst_district_name?.let { parcelDetailData.dst_district_name } ?: ""} " +
                        "${parcelDetailData.dst_city_name} ${parcelDetailData.dst_province_name}\n" +
                        TrackingTextHelper.resolvePostalCode(parcelDetailData.dst_postal_code)
                )
        requireView().findViewById<UserTabView>(R.id.tabType).tvMiddle.text = parcelDetailData.article_category_text
        // The formatted weight is followed by two spaces and "KG", while the charged-weight row
        // further down uses a tab before "KG".
        requireView().findViewById<UserTabView>(R.id.tabWeight).tvMiddle.text =
            "${MoneyFormatter.getWeightText(parcelDetailData.exhibition_weight)}  KG"

        // The size is shown as length*width*height, for example 30*20*10.
        requireView().findViewById<UserTabView>(R.id.tabSize).tvMiddle.text =
            "${parcelDetailData.store_length}*${parcelDetailData.store_width}*${parcelDetailData.store_height}"
        // Visibility depends only on store_length being non-null and above zero. A length of 0
        // hides the row even when width and height are set.
        requireView().findViewById<UserTabView>(R.id.tabSize).visibility =
            if (parcelDetailData.store_length != null && parcelDetailData.store_length!! > 0) View.VISIBLE else View.GONE
        requireView().findViewById<UserTabView>(R.id.tabProductType).tvMiddle.text = parcelDetailData.express_category_text
        // With no speed SLA data, the estimated-arrival row is hidden. Otherwise it is shown with
        // its label and the theoretical finish text.
        parcelDetailData.speed_sla_dto.apply {
            if (this == null) {
                requireView().findViewById<UserTabView>(R.id.tabPreArriveTime).visibility = View.GONE
            } else {
                requireView().findViewById<UserTabView>(R.id.tabPreArriveTime).visibility = View.VISIBLE
                requireView().findViewById<UserTabView>(R.id.tabPreArriveTime).tvName.text =
                    getString(R.string.speed_predict_arrive_date)
                requireView().findViewById<UserTabView>(R.id.tabPreArriveTime).tvMiddle.text =
                    this.theoretical_finished_at_text
            }
        }
        //保价费
        requireView().findViewById<UserTabView>(R.id.tabValue).tvMiddle.text =
            if (parcelDetailData.insure_declare_value == 0) "0.00"
            else MoneyFormatter.getMoneyText(parcelDetailData.insure_declare_value.toLong())
        //代收金额
        if (parcelDetailData.cod_enabled) {
            // This runs only when COD is enabled, and this branch does not set the COD row's
            // visibility. A cod_amount of 0 is written as the literal "0.00" rather than being
            // formatted.
            requireView().findViewById<UserTabView>(R.id.tabCODNumber).tvName.text = getString(R.string.codAmount)
            requireView().findViewById<UserTabView>(R.id.tabCODNumber).tvMiddle.text =
                if (parcelDetailData.cod_enabled && parcelDetailData.cod_amount != 0L)
                    MoneyFormatter.getMoneyText(parcelDetailData.cod_amount)
                else "0.00"

            //代收金额手续费
            if (parcelDetailData.cod_poundage_amount != 0L) {
                // The COD fee row is shown for any non-zero poundage and hidden for zero.
                requireView().findViewById<UserTabView>(R.id.tabCodFee).visibility = View.VISIBLE
                requireView().findViewById<UserTabView>(R.id.tabCodFee).tvMiddle.text =
                    MoneyFormatter.getMoneyText(parcelDetailData.cod_poundage_amount)
            } else {
                requireView().findViewById<UserTabView>(R.id.tabCodFee).visibility = View.GONE
            }
        } else {
            // With COD disabled, both the COD amount row and the COD fee row are hidden.
            requireView().findViewById<UserTabView>(R.id.tabCODNumber).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tabCodFee).visibility = View.GONE
        }

        //提示
        if (!TextUtils.isEmpty(parcelDetailData.up_country_note)) {
            // The hint is shown only for a non-empty note. No step here hides it, so with an empty
            // note it keeps the visibility it already had.
            requireView().findViewById<TextView>(R.id.tvExtraHint).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvExtraHint).text = parcelDetailData.up_country_note
        }

        //总金额
        parcelDetailData.amount_list?.filter {
            // Only the first entry with this key counts. The elvis branch below runs only when
            // amount_list is null or has no such entry, because the let block otherwise evaluates
            // to Unit, which is non-null.
            it.key == "STORE_TOTAL_AMOUNT"
        }?.takeIf { it.isNotEmpty() }?.let { a ->
            if (a[0].amount > 0) {
                // A positive total shows the row with the server's label. Zero or a negative total
                // hides it.
                requireView().findViewById<UserTabView>(R.id.tabTotalPrice).visibility = View.VISIBLE
                requireView().findViewById<UserTabView>(R.id.tabTotalPrice).tvName.text = a[0].label
                requireView().findViewById<UserTabView>(R.id.tabTotalPrice).tvMiddle.text =
                    MoneyFormatter.getMoneyText(a[0].amount)
            } else {
                requireView().findViewById<UserTabView>(R.id.tabTotalPrice).visibility = View.GONE
            }
        } ?: apply {
            requireView().findViewById<UserTabView>(R.id.tabTotalPrice).visibility = View.GONE
        }

        // The settlement-category row is hidden for every parcel.
        requireView().findViewById<UserTabView>(R.id.tabSettlementCategory).visibility = View.GONE

        //包裹运费(HAPPY_RETURN_AMOUNT 与 PARCEL_AMOUNT_BEFORE 叠加)
        parcelDetailData.amount_list?.filter {
            // All entries with either key are summed. For example, entries of 500 and 1500 give
            // 2000, and a sum of exactly 0 hides the row.
            it.key == "HAPPY_RETURN_AMOUNT" || it.key == "PARCEL_AMOUNT_BEFORE"
        }?.takeIf { it.isNotEmpty() }?.let { a ->
            val value = a.sumOf { it.amount }
            if (value != 0L) {
                requireView().findViewById<UserTabView>(R.id.tabParcelNumber).visibility = View.VISIBLE
                // The label comes from the first PARCEL_AMOUNT_BEFORE entry and is null when none
                // exists.
                val label =
                    parcelDetailData.amount_list?.filter { it.key == "PARCEL_AMOUNT_BEFORE" }
                        ?.takeIf { it.isNotEmpty() }?.get(0)?.label
                requireView().findViewById<UserTabView>(R.id.tabParcelNumber).tvName.text = if ("MY" != "PH")
                    getString(R.string.parcelPrice) + "(${parcelDetailData.price_policy_text})"
                else label
                requireView().findViewById<UserTabView>(R.id.tabParcelNumber).tvMiddle.text =
                    MoneyFormatter.getMoneyText(value)
            } else {
                requireView().findViewById<UserTabView>(R.id.tabParcelNumber).visibility = View.GONE
            }
        } ?: apply {
            requireView().findViewById<UserTabView>(R.id.tabParcelNumber).visibility = View.GONE
        }

        //材料包价格
        if (parcelDetailData.material_amount != 0) {
            // The material amount is an Int, widened to Long for formatting. Any non-zero value
            // shows the row.
            requireView().findViewById<UserTabView>(R.id.tabMaterialNumber).visibility = View.VISIBLE
            requireView().findViewById<UserTabView>(R.id.tabMaterialNumber).tvMiddle.text =
                MoneyFormatter.getMoneyText(parcelDetailData.material_amount.toLong())
        } else {
            requireView().findViewById<UserTabView>(R.id.tabMaterialNumber).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tvSrcPhone).text =
            parcelDetailData.src_phone
        requireView().findViewById<TextView>(R.id.tvSrcPhone).visibility = View.GONE

        //包裹优惠券
        parcelDetailData.amount_list?.filter {
            // The coupon row is shown only for a positive first COUPON_DEDUCTION_AMOUNT. It is red
            // with a leading minus, so 300 is shown as "-" followed by the formatted 300.
            it.key == "COUPON_DEDUCTION_AMOUNT"
        }?.takeIf { it.isNotEmpty() }?.let { a ->
            if (a[0].amount > 0) {
                requireView().findViewById<UserTabView>(R.id.couponView).visibility = View.VISIBLE
                requireView().findViewById<UserTabView>(R.id.couponView).tvMiddle.setTextColor(Color.RED)
                requireView().findViewById<UserTabView>(R.id.couponView).tvMiddle.text =
                    "-${MoneyFormatter.getMoneyText(a[0].amount)}"
                requireView().findViewById<UserTabView>(R.id.couponView).tvName.text = a[0].label
            } else {
                requireView().findViewById<UserTabView>(R.id.couponView).visibility = View.GONE
            }
        } ?: apply {
            requireView().findViewById<UserTabView>(R.id.couponView).visibility = View.GONE
        }

        //优惠加价
        if (parcelDetailData.promo_amount != 0L) {
            // Any non-zero promo_amount shows this row in red with a leading minus sign.
            requireView().findViewById<UserTabView>(R.id.tabCouponCode).visibility = View.VISIBLE
            requireView().findViewById<UserTabView>(R.id.tabCouponCode).tvMiddle.setTextColor(Color.RED)
            requireView().findViewById<UserTabView>(R.id.tabCouponCode).tvMiddle.text =
                "-${MoneyFormatter.getMoneyText(parcelDetailData.promo_amount)}"
        } else {
            requireView().findViewById<UserTabView>(R.id.tabCouponCode).visibility = View.GONE
        }


        // When freight insurance is enabled, an amount of 0 shows the "bought" text and any other
        // amount shows the formatted money. When it is disabled, the row is hidden.
        if (parcelDetailData.freight_insure_enabled) {
            requireView().findViewById<UserTabView>(R.id.tab_freight_insurance).visibility = View.VISIBLE
            requireView().findViewById<UserTabView>(R.id.tab_freight_insurance).tvMiddle.text =
                if (parcelDetailData.freight_insure_enabled)
                    if (parcelDetailData.freight_insure_amount == 0)
                        getString(R.string.bought)
                    else
                        MoneyFormatter.getMoneyText(parcelDetailData.freight_insure_amount.toLong())
                else
                    getString(R.string.no_freight_insurance)
        } else {
            requireView().findViewById<UserTabView>(R.id.tab_freight_insurance).visibility = View.GONE
        }

        //运费保险
        requireView().findViewById<UserTabView>(R.id._insurance_price).tvMiddle.text =
            if (parcelDetailData.insured)
                // Insured with an insure_amount of 0 shows the "bought" text, insured with a
                // non-zero amount shows the formatted amount, and uninsured shows the no-insurance
                // text.
                if (parcelDetailData.insure_amount == 0)
                    getString(R.string.bought)
                else
                    MoneyFormatter.getMoneyText(parcelDetailData.insure_amount.toLong())
            else
                getString(R.string.no_freight_insurance)
        //申报保价费
        requireView().findViewById<UserTabView>(R.id._insurance_declare).tvMiddle.text =
            if (parcelDetailData.insured && parcelDetailData.insure_declare_value != 0)
                // The declared insurance value is shown only when the parcel is insured and the
                // value is non-zero. Otherwise the no-insurance text appears.
                MoneyFormatter.getMoneyText(parcelDetailData.insure_declare_value.toLong())
            else
                getString(R.string.no_freight_insurance)
        //速派保费
        requireView().findViewById<UserTabView>(R.id._speed_price).tvMiddle.text =
            if (parcelDetailData.express_category != 2)
                // Only express_category 2 shows the speed amount. Every other category shows the
                // no-insurance text.
                getString(R.string.no_freight_insurance)
            else
                MoneyFormatter.getMoneyText(parcelDetailData.speed_amount).toString()
        //小费保险
        if (!parcelDetailData.tip_insure && parcelDetailData.insured && ifShow(parcelDetailData.created_at)) {
            requireView().findViewById<UserTabView>(R.id._insurance_price).tvUrl.visibility = View.GONE
        } else {
            requireView().findViewById<UserTabView>(R.id._insurance_price).tvUrl.visibility = View.GONE
        }
        //收件日期
        requireView().findViewById<UserTabView>(R.id.receiveTime).tvMiddle.text =
            MoneyFormatter.getStandardDate(parcelDetailData.created_at)

        // The home phone is appended after a comma when present. For example, "0811" and "0222"
        // give "0811,0222", and an empty or null home phone leaves "0811".
        requireView().findViewById<TextView>(R.id.tvDstPhone).text =
            if (parcelDetailData.dst_home_phone.isNullOrEmpty())
                parcelDetailData.dst_phone
            else
                parcelDetailData.dst_phone + "," + parcelDetailData.dst_home_phone
        requireView().findViewById<TextView>(R.id.tvDstPhone).visibility = View.GONE
        // The container is made visible here, after the rows above it are filled.
        requireView().findViewById<ConstraintLayout>(R.id.viewsContainer).visibility = View.VISIBLE

        //收件方式
        requireView().findViewById<UserTabView>(R.id._delivery_method).tvMiddle.text =
            parcelDetailData.delivery_method_category_text
        // This cast throws ClassCastException if the row's layout params are not margin params.
        // Reassigning the params two lines down is what applies the zero top margin and requests a
        // new layout.
        val mbTopMargin = requireView().findViewById<UserTabView>(R.id._delivery_method).layoutParams as ViewGroup.MarginLayoutParams
        mbTopMargin.topMargin = 0
        requireView().findViewById<UserTabView>(R.id._delivery_method).layoutParams = mbTopMargin
        requireView().findViewById<UserTabView>(R.id._delivery_method).ivRight.visibility = View.GONE
        //是否保险
        requireView().findViewById<UserTabView>(R.id.tab_packaging_insurance).tvUrl.visibility = View.GONE
        // Enabled packaging insurance shows the formatted amount, and disabled shows the
        // no-insurance text. The link view is hidden in either case.
        if (parcelDetailData.opd_insure_enabled)
            requireView().findViewById<UserTabView>(R.id.tab_packaging_insurance).tvMiddle.text =
                MoneyFormatter.getMoneyText(parcelDetailData.opd_insure_amount).toString()
        else
            requireView().findViewById<UserTabView>(R.id.tab_packaging_insurance).tvMiddle.text =
                getString(R.string.no_freight_insurance)

        //代收金额费用
        val exist =
            parcelDetailData.amount_list?.filter { it.key == "COD_TRANSFER_AMOUNT" }?.takeIf { it.isNotEmpty() }
        // The amount is taken from the first COD_TRANSFER_AMOUNT entry and is 0 when the list is
        // null or has no such entry. 0 shows the no-insurance text instead of a money value.
        val amount = exist?.get(0)?.amount ?: 0L
        requireView().findViewById<UserTabView>(R.id.tabCodTransferFee).tvMiddle.text =
            if (amount == 0L)
                getString(R.string.no_freight_insurance)
            else
                MoneyFormatter.getMoneyText(amount).toString()

        //计费计费重
        if (listOf(1, 5, 9).contains(parcelDetailData.price_policy)) {
            // Price policies 1, 5 and 9 hide the charged-weight row. Any other value shows
            // store_weight followed by a tab and "KG".
            requireView().findViewById<UserTabView>(R.id.tabChargedWeight).visibility = View.GONE
        } else {
            requireView().findViewById<UserTabView>(R.id.tabChargedWeight).visibility = View.VISIBLE
            requireView().findViewById<UserTabView>(R.id.tabChargedWeight).tvMiddle.text =
                "${MoneyFormatter.getWeightText(parcelDetailData.store_weight)}\tKG"
        }

        //申报品类
        if (!TextUtils.isEmpty(parcelDetailData.other_article_desc) && parcelDetailData.cogs_amount > 0) {
            // Both conditions must hold: a non-empty description and a cogs_amount above 0.
            // tabValue is then relabelled as the declared value, and its earlier insured-value
            // text is replaced with the cogs amount.
            requireView().findViewById<UserTabView>(R.id.tabType).ivRight.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tabType_detail).text =
                parcelDetailData.other_article_desc
            requireView().findViewById<UserTabView>(R.id.tabValue).visibility = View.VISIBLE
            requireView().findViewById<UserTabView>(R.id.tabValue).tvName.text =
                getString(R.string.declared_value)
            requireView().findViewById<UserTabView>(R.id.tabValue).tvMiddle.text =
                MoneyFormatter.getMoneyText(parcelDetailData.cogs_amount.toLong())

            // Tapping the arrow toggles the description text between VISIBLE and GONE by reading
            // its current state each time.
            requireView().findViewById<UserTabView>(R.id.tabType).ivRight.clickWithTrigger {
                requireView().findViewById<TextView>(R.id.tabType_detail).visibility = if (
                    requireView().findViewById<TextView>(R.id.tabType_detail).visibility == View.VISIBLE
                ) View.GONE
                else View.VISIBLE
            }
        }

        //结算方式
        if (!TextUtils.isEmpty(parcelDetailData.settlement_type_text)) {
            // The settlement-type row is shown only when its text is non-empty.
            requireView().findViewById<UserTabView>(R.id.cdc_type).visibility = View.VISIBLE
            requireView().findViewById<UserTabView>(R.id.cdc_type).tvMiddle.text =
                parcelDetailData.settlement_type_text
        } else {
            requireView().findViewById<UserTabView>(R.id.cdc_type).visibility = View.GONE
        }

        //包裹优惠金额
        if ("MY" == "PH") {
            requireView().findViewById<UserTabView>(R.id.pre_discount_parcel_amount).visibility =
                View.VISIBLE
            val value = parcelDetailData.amount_list?.filter {
                it.key == "HAPPY_RETURN_AMOUNT" || it.key == "PRE_DISCOUNT_PARCEL_AMOUNT"
            }?.takeIf { it.isNotEmpty() }?.let { a ->
                a.sumOf { it.amount }
            } ?: 0L
            val exist =
                parcelDetailData.amount_list?.filter { it.key == "PRE_DISCOUNT_PARCEL_AMOUNT" }
                    ?.takeIf { it.isNotEmpty() }
            requireView().findViewById<UserTabView>(R.id.pre_discount_parcel_amount).tvMiddle.text =
                MoneyFormatter.getMoneyText(value)
            requireView().findViewById<UserTabView>(R.id.pre_discount_parcel_amount).tvName.text =
                exist?.get(0)?.label
            val exist_discount =
                parcelDetailData.amount_list?.filter { it.key == "DISCOUNT_PARCEL_AMOUNT" }
                    ?.takeIf { it.isNotEmpty() }
            val amount_discount = exist_discount?.get(0)?.amount ?: 0L
            if (amount_discount > 0) {
                requireView().findViewById<UserTabView>(R.id.discount_parcel_amount).visibility =
                    View.VISIBLE
                requireView().findViewById<UserTabView>(R.id.discount_parcel_amount).tvMiddle.text =
                    "-${MoneyFormatter.getMoneyText(amount_discount)}"
                requireView().findViewById<UserTabView>(R.id.discount_parcel_amount).tvMiddle.setTextColor(
                    Color.RED
                )
                requireView().findViewById<UserTabView>(R.id.discount_parcel_amount).tvName.text =
                    exist_discount?.get(0)?.label
            } else {
                requireView().findViewById<UserTabView>(R.id.tabParcelNumber).visibility = View.GONE
                requireView().findViewById<UserTabView>(R.id.discount_parcel_amount).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<UserTabView>(R.id.pre_discount_parcel_amount).visibility =
                View.GONE
            requireView().findViewById<UserTabView>(R.id.discount_parcel_amount).visibility = View.GONE

        }
        //有总体积 但是开启隐藏
        if (isReceiveParcel && visibilitySwitch.flag == 1 && parcelDetailData.hide_weight_size == true) {
            // This check runs last, so it overrides the visibility set earlier for size and
            // charged weight. A null hide_weight_size counts as false.
            requireView().findViewById<UserTabView>(R.id.tabWeight).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tabSize).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tabChargedWeight).visibility = View.GONE
        }
    }

    // Each time the page is shown again with a non-empty parcel number, a new request and loading
    // dialog start. Hiding the page does nothing.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !mPno.isNullOrEmpty()) {
            getParcelInfo(mPno!!)
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        // A missing "isReceiveParcel" key gives false from getBoolean, and null arguments fall to
        // the elvis default, so the page is then treated as a sent parcel.
        mPno = arguments?.getString("pno")
        isReceiveParcel = arguments?.getBoolean("isReceiveParcel") ?: false

        if (isReceiveParcel) {
            // These price rows are hidden before any data arrives. setInitData later sets most of
            // them again from the response without checking isReceiveParcel, so positive amounts
            // can still show them.
            requireView().findViewById<UserTabView>(R.id.tabParcelNumber).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tabMaterialNumber).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.couponView).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tabCouponCode).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tabTotalPrice).visibility = View.GONE
            requireView().findViewById<UserTabView>(R.id.tab_freight_insurance).visibility = View.GONE
        }

        // Without a parcel number, the function returns before the observer is registered and no
        // request is made.
        if (mPno == null) {
            return
        }
        initObserver()
        getParcelInfo(mPno!!)
    }

    // Gives the base fragment the layout to inflate. All view ids looked up in this class come
    // from it.
    override fun getLayoutRes(): Int {
        return R.layout.fragment_info
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
