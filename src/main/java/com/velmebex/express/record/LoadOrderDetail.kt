/*
 * Fetches one order's details over HTTP and writes them into the order detail fragment's views.
 * The single suspend extension function builds a Retrofit service, awaits the detail call, and
 * closes the given loading dialog whatever the outcome. Only a response with code 1 and non-null
 * data fills the page; any other result leaves the views untouched. Most fee, COD and insurance
 * rows are shown or hidden by whether their flag is set or their amount is non-zero. The views
 * container is made visible partway through the filling, and a click listener is attached for the
 * item description when a declaration is present.
 */
package com.velmebex.express.record

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.enterpriseuser.task.Amounts
import com.velmebex.express.my.R
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.tabview.UserTabView
import money.MoneyFormatter
import postal.TrackingTextHelper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.velmebex.express.my.R as ViewIds

//请求订单详情并填充页面
internal suspend fun COrderInfoFragment.loadOrderDetail(id: String, loadingDialog: LoadingDialog){
    // A new Retrofit instance is built on each call. It shares the HTTP client from
    // HttpClientProvider, uses fetchCallUrl() as its base URL and decodes JSON bodies with Gson.
    val retrofit = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(fetchCallUrl())
        .build()
    val service = retrofit.create(RecordService::class.java)
    val response = try {
        // The awaited response may be null, and the check below treats null the same as a failed
        // code.
        service.getOrderDetail(id).awaitFlashResponse()
    } finally {
        // The dialog is closed before the response is checked, so it also closes when the request
        // fails, is cancelled or returns no usable data.
        loadingDialog.dismiss()
    }
    // Without code 1 and data, the function ends here and shows no error, so the page keeps its
    // previous state.
    if (response != null && response.code == 1
        && response.data != null) { //当等于1的时候，代表的是响应成功了
        val orderInfoData = response.data
        //页面已销毁时不再填充
        val view = this.view ?: return
        // A missing sender name view also ends the function early, before any other field is set.
        val srcNameView = view.findViewById<TextView>(ViewIds.id.tvSrcName) ?: return
        // The `!!` cannot fail here because data was checked for null above, but Kotlin cannot
        // smart-cast a property read from another object.
        srcNameView.text =
            getString(R.string.sender_) + " " + orderInfoData!!.src_name
        // The address text is the detail line, a line break, then district, city and province
        // separated by spaces. The postal code text is appended directly with no separator.
        view.findViewById<TextView>(ViewIds.id.sendAddress).text =
            orderInfoData.src_detail_address + "\n" + orderInfoData.src_district_name + " " + orderInfoData.src_city_name + " " + orderInfoData.src_province_name + TrackingTextHelper.resolvePostalCode(
                orderInfoData.src_postal_code
            )
        view.findViewById<TextView>(ViewIds.id.tvDstName).text =
            getString(R.string.collect_) + " " + orderInfoData.dst_name
        view.findViewById<TextView>(ViewIds.id.receiverAddress).text =
            orderInfoData.dst_detail_address + "\n" + orderInfoData.dst_district_name + " " + orderInfoData.dst_city_name + " " + orderInfoData.dst_province_name + TrackingTextHelper.resolvePostalCode(
                orderInfoData.dst_postal_code
            )
        view.findViewById<UserTabView>(ViewIds.id.tabType).tvMiddle.text =
            orderInfoData.article_category_text
        // The formatted weight is followed by two spaces and "KG".
        view.findViewById<UserTabView>(ViewIds.id.tabWeight).tvMiddle.text =
            MoneyFormatter.getWeightText(orderInfoData.weight) + "  KG"
        //加载物品价值
        view.findViewById<UserTabView>(ViewIds.id.tabValue).visibility = View.GONE
        // This row stays hidden unless the declaration branch near the end shows it, and that
        // branch replaces this text with cogs_amount.
        view.findViewById<UserTabView>(ViewIds.id.tabValue).tvMiddle.text = MoneyFormatter.getMoneyText(
            orderInfoData.insure_declare_value
        )
        view.findViewById<TextView>(ViewIds.id.tvSrcPhone).text = orderInfoData.src_phone
        // For dst_phone "123" and dst_home_phone "456" this shows "123,456". An empty or null home
        // phone shows just "123".
        view.findViewById<TextView>(ViewIds.id.tvDstPhone).text =
            if (orderInfoData.dst_home_phone.isNullOrEmpty())
                orderInfoData.dst_phone else orderInfoData.dst_phone + "," + orderInfoData.dst_home_phone
        // A zero total hides the estimated total row entirely instead of showing 0.00.
        if(orderInfoData.total_amount != 0){
            view.findViewById<UserTabView>(ViewIds.id.tabTotalPrice).visibility = View.VISIBLE
            view.findViewById<UserTabView>(ViewIds.id.tabTotalPrice).tvName.text = getString(R.string.estimate_total_price)
            view.findViewById<UserTabView>(ViewIds.id.tabTotalPrice).tvMiddle.text = MoneyFormatter.getMoneyText(orderInfoData.total_amount)
        }else{
            view.findViewById<UserTabView>(ViewIds.id.tabTotalPrice).visibility = View.GONE
        }
        // All three sizes must be present, for example "30*20*10 CM". If any one is null, the row
        // shows "-".
        if (orderInfoData.length != null && orderInfoData.width != null && orderInfoData.height != null){
            view.findViewById<UserTabView>(ViewIds.id.tabSize).tvMiddle.text = "${orderInfoData.length}*${orderInfoData.width}*${orderInfoData.height} CM"
        }else{
            view.findViewById<UserTabView>(ViewIds.id.tabSize).tvMiddle.text = "-"
        }
        //加载额外提示
        if (!TextUtils.isEmpty(orderInfoData?.up_country_note)) {
            // The hint is only ever made visible here. With an empty note it keeps the visibility
            // set by the layout or by an earlier call.
            view.findViewById<TextView>(ViewIds.id.tvExtraHint).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.id.tvExtraHint).text = orderInfoData?.up_country_note
        }
        //加载COD金额及费用
        if (orderInfoData.cod_enabled) {
            // In this branch the COD row keeps its current visibility, and only the else branch
            // hides it.
            view.findViewById<UserTabView>(ViewIds.id.tabCODNumber).tvName.text = getString(R.string.codAmount)
            // cod_enabled is already true in this branch, so only the amount decides: a zero
            // amount shows "0.00".
            view.findViewById<UserTabView>(ViewIds.id.tabCODNumber).tvMiddle.text =
                if (orderInfoData.cod_enabled && orderInfoData.cod_amount != 0L) MoneyFormatter.getMoneyText(
                    orderInfoData.cod_amount
                ) else "0.00"
            if (orderInfoData.estimate_cod_amount != 0L) {
                view.findViewById<UserTabView>(ViewIds.id.tabCodFee).visibility = View.VISIBLE
                view.findViewById<UserTabView>(ViewIds.id.tabCodFee).tvMiddle.text =
                    MoneyFormatter.getMoneyText(orderInfoData.estimate_cod_amount)
            } else {
                view.findViewById<UserTabView>(ViewIds.id.tabCodFee).visibility = View.GONE
            }
        } else {
            view.findViewById<UserTabView>(ViewIds.id.tabCODNumber).visibility = View.GONE
            view.findViewById<UserTabView>(ViewIds.id.tabCodFee).visibility = View.GONE
        }
        view.findViewById<UserTabView>(ViewIds.id.tabProductType).tvMiddle.text =
            orderInfoData.express_category_text

        //加载预计到达时间
        if (orderInfoData.speed_sla_dto == null){
            view.findViewById<UserTabView>(ViewIds.id.tabPreArriveTime).visibility = View.GONE
        }else{
            // The local copy lets the compiler smart-cast speed_sla_dto to non-null, so the inner
            // check always passes after the outer one.
            val speedSla = orderInfoData.speed_sla_dto
            if (speedSla != null) {
                view.findViewById<UserTabView>(ViewIds.id.tabPreArriveTime).visibility = View.VISIBLE
                view.findViewById<UserTabView>(ViewIds.id.tabPreArriveTime).tvName.text = getString(R.string.speed_predict_arrive_date)
                view.findViewById<UserTabView>(ViewIds.id.tabPreArriveTime).tvMiddle.text = speedSla.theoretical_finished_at_text
            }
        }
        //包裹运费总计：汇总 HAPPY_RETURN_AMOUNT 与 PARCEL_AMOUNT 两项费用
        val parcelFees: List<Amounts?>? = orderInfoData.order_amounts?.filter {
            // Only entries whose item is one of these two names are kept, and null entries fail
            // both comparisons.
            it?.item == "HAPPY_RETURN_AMOUNT" || it?.item == "PARCEL_AMOUNT" }
        // For HAPPY_RETURN_AMOUNT 300 and PARCEL_AMOUNT 1200 the fee is 1500. A null list or no
        // matches gives 0, which hides the row. `it!!` holds because the filter let no null
        // entries through.
        val parcelFee: Long = parcelFees?.ifEmpty { null }?.sumOf { it!!.amount } ?: 0
        if (parcelFee != 0L) {
            view.findViewById<UserTabView>(ViewIds.id.tabParcelNumber).visibility = View.VISIBLE
            // The label becomes the parcel price text followed by the price policy text in
            // parentheses.
            view.findViewById<UserTabView>(ViewIds.id.tabParcelNumber).tvName.text =
                getString(R.string.parcelPrice) +
                        "(" + orderInfoData.price_policy_text + ")"
            view.findViewById<UserTabView>(ViewIds.id.tabParcelNumber).tvMiddle.text =
                MoneyFormatter.getMoneyText(parcelFee)
        } else {
            view.findViewById<UserTabView>(ViewIds.id.tabParcelNumber).visibility = View.GONE
        }
        // The material fee and settlement category are fixed values, not taken from the response.
        view.findViewById<UserTabView>(ViewIds.id.tabMaterialNumber).tvMiddle.text = "0.00"
        view.findViewById<UserTabView>(ViewIds.id.tabSettlementCategory).tvMiddle.text =
            getString(R.string.cashPay)
        view.findViewById<UserTabView>(ViewIds.id.receiveTime).visibility = View.GONE
        //加载优惠券金额与优惠码
        if (orderInfoData.coupon_deduction_amount > 0) {
            // A positive coupon deduction is shown in red with a leading minus. Zero or negative
            // hides the row.
            view.findViewById<UserTabView>(ViewIds.id.couponView).visibility = View.VISIBLE
            view.findViewById<UserTabView>(ViewIds.id.couponView).tvMiddle.setTextColor(Color.RED)
            view.findViewById<UserTabView>(ViewIds.id.couponView).tvMiddle.text =
                "-" + MoneyFormatter.getMoneyText(orderInfoData.coupon_deduction_amount)
        } else {
            view.findViewById<UserTabView>(ViewIds.id.couponView).visibility = View.GONE
        }
        // The promo amount follows the same red, minus-prefixed rule as the coupon row.
        if (orderInfoData.promo_amount > 0) {
            view.findViewById<UserTabView>(ViewIds.id.tabCouponCode).visibility = View.VISIBLE
            view.findViewById<UserTabView>(ViewIds.id.tabCouponCode).tvMiddle.setTextColor(Color.RED)
            view.findViewById<UserTabView>(ViewIds.id.tabCouponCode).tvMiddle.text =
                "-" + MoneyFormatter.getMoneyText(orderInfoData.promo_amount)
        } else {
            view.findViewById<UserTabView>(ViewIds.id.tabCouponCode).visibility = View.GONE
        }
        //加载姓名等所有
        view.findViewById<ConstraintLayout>(ViewIds.id.viewsContainer).visibility = View.VISIBLE

        //加载运费险
        if (orderInfoData.freight_insure_enabled==true) {
            view.findViewById<UserTabView>(ViewIds.id.tab_freight_insurance).visibility = View.VISIBLE
            // Inside the visible branch the flag is already true, so a zero estimate shows the
            // "bought" text and anything else shows the formatted amount.
            view.findViewById<UserTabView>(ViewIds.id.tab_freight_insurance).tvMiddle.text =  if (orderInfoData.freight_insure_enabled==true) {
                if (orderInfoData.estimate_freight_insure_amount == 0)
                    getString(R.string.bought) else MoneyFormatter.getMoneyText(orderInfoData.estimate_freight_insure_amount)
            }else{getString(R.string.no_freight_insurance)
            }
        }else{
            view.findViewById<UserTabView>(ViewIds.id.tab_freight_insurance).visibility = View.GONE
        }

        //加载保价价格
        view.findViewById<UserTabView>(ViewIds.id._insurance_price).tvMiddle.text =
            if (orderInfoData.insured){
                // For insured orders, a zero insure_amount shows the "bought" text instead of
                // 0.00.
                if (orderInfoData.insure_amount==0)
                    getString(R.string.bought)else MoneyFormatter.getMoneyText(orderInfoData.insure_amount)
            }else{getString(R.string.no_freight_insurance)
            }
        //加载申报价值
        view.findViewById<UserTabView>(ViewIds.id._insurance_declare).tvMiddle.text =
                if (orderInfoData.insured && orderInfoData.insure_declare_value!=0) "${MoneyFormatter.getMoneyText(orderInfoData.insure_declare_value)}" else getString(R.string.no_freight_insurance)
        //加载时效保障
       view.findViewById<UserTabView>(ViewIds.id._speed_price).tvMiddle.text =
           if (orderInfoData.express_category == 2) "${MoneyFormatter.getMoneyText(orderInfoData.speed_amount) }" else getString(R.string.no_freight_insurance)
        //加载快递方式
        view.findViewById<UserTabView>(ViewIds.id._delivery_method).tvMiddle.text =
            orderInfoData.delivery_method_category_text
        // The delivery method row is restyled in code: its top margin is set to 0 and its right
        // icon is hidden. Assigning layoutParams back makes the margin change apply.
        val deliveryMethodParams = view.findViewById<UserTabView>(ViewIds.id._delivery_method).layoutParams as ViewGroup.MarginLayoutParams
        deliveryMethodParams.topMargin=0
        view.findViewById<UserTabView>(ViewIds.id._delivery_method).layoutParams = deliveryMethodParams
        view.findViewById<UserTabView>(ViewIds.id._delivery_method).ivRight.visibility=View.GONE

        //加载包装保价
        view.findViewById<UserTabView>(ViewIds.id.tab_packaging_insurance).tvMiddle.text =
            if (orderInfoData.opd_insure_enabled) "${MoneyFormatter.getMoneyText(orderInfoData.estimate_opd_insure_amount)}" else getString(
                R.string.no_freight_insurance
            )

        //加载COD转账费
        val codTransferFees: List<Amounts?>? = orderInfoData.order_amounts?.filter {
            // Only COD_TRANSFER_AMOUNT entries are kept for the transfer fee.
            it?.item == "COD_TRANSFER_AMOUNT" }
        // Only the first matching entry is used and any later duplicates are ignored. No match or
        // a null list gives 0, which shows the "no freight insurance" text.
        val codTransferFee: Long = (codTransferFees?.ifEmpty { null }?.first()?.amount ?: 0).toLong()
        view.findViewById<UserTabView>(ViewIds.id.tabCodTransferFee).tvMiddle.text =
            if (codTransferFee== 0L) getString(
                R.string.no_freight_insurance
            ) else "${MoneyFormatter.getMoneyText(codTransferFee)}"

        //申报讲解
        if (!TextUtils.isEmpty(orderInfoData.other_article_desc) && orderInfoData.cogs_amount>0 ){
            view.findViewById<UserTabView>(ViewIds.id.tabType).ivRight.visibility=View.VISIBLE
            view.findViewById<TextView>(ViewIds.id.tabType_detail).text = orderInfoData.other_article_desc
            //申报价值
            view.findViewById<UserTabView>(ViewIds.id.tabValue).visibility=View.VISIBLE
            view.findViewById<UserTabView>(ViewIds.id.tabValue).tvName.text = getString(R.string.declared_value)
            view.findViewById<UserTabView>(ViewIds.id.tabValue).tvMiddle.text = MoneyFormatter.getMoneyText(orderInfoData.cogs_amount)
            // Each click toggles the description between visible and gone. The view is looked up
            // again through the fragment, so a click after the view is destroyed does nothing.
            view.findViewById<UserTabView>(ViewIds.id.tabType).ivRight.clickWithTrigger {
                //展开或收起物品说明
                val detailView = this@loadOrderDetail.view?.findViewById<TextView>(ViewIds.id.tabType_detail) ?: return@clickWithTrigger
                detailView.visibility = if (detailView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
        // An empty or null settlement type text hides this row. Otherwise the row shows the text.
        if (!TextUtils.isEmpty(orderInfoData.settlement_type_text)){
            view.findViewById<UserTabView>(ViewIds.id.cdc_type).visibility =View.VISIBLE
            view.findViewById<UserTabView>(ViewIds.id.cdc_type).tvMiddle.text = orderInfoData.settlement_type_text
        }else{
            view.findViewById<UserTabView>(ViewIds.id.cdc_type).visibility =View.GONE
        }
    }
}
