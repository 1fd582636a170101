package com.velmebex.enterpriseuser.record

import android.content.DialogInterface
import android.view.View
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.fill.ExtraData
import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.MaterialCategory
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.deliver.SettlementType
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.utils.ExpressCategory
import kotlinx.android.synthetic.main.fragment_fill.*
import kotlinx.coroutines.CoroutineScope
import money.MoneyFormatter
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A delivery method picked in the chooser is shown, kept and priced. */
internal fun deliveryMethodSelectedCallback(fragment: AlterParcelFragment): (DeliveryMethod) -> Unit = { method ->
    fragment._delivery_method.tvMiddle.text = method.message_text
    fragment.deliveryMethod = method
    fragment.getPriceFee()
}

/**
 * The fruit notice of a changed parcel (APP_FRUIT_EDIT_ORDER_Y): fruit goes by speed, so without
 * speed the notice offers to switch it on (PromptActionAlert); with speed it only informs.
 */
internal fun promptSuccessCallback(fragment: AlterParcelFragment): (List<Prompt>) -> Unit = { prompts ->
    if (prompts.isNotEmpty() && fragment.view != null) {
        if (fragment.mIsCheckedSpeed) {
            fragment.requireActivity().alert(PromptNoticeAlert(prompts, fragment)).show()
        } else {
            fragment.requireActivity().alert(PromptActionAlert(prompts, fragment)).show()
        }
    }
}

/** Confirming the fruit notice switches speed on (its check runs the form's speed change). */
internal fun confirmCallback(fragment: AlterParcelFragment): (DialogInterface) -> Unit = {
    fragment.v_fragment_fill_speed.setCheck(true)
}

/** The informing notice only closes. */
internal val confirmListener: (DialogInterface) -> Unit = { it.dismiss() }

/** The COD notice only closes. */
internal val iKnowConfirmListener: (DialogInterface) -> Unit = { it.dismiss() }

/** The declared-value panel shows for air transport (the flag the form keeps from the same answer). */
internal fun airTransportSuccessCallback(fragment: AlterParcelFragment): (Any) -> Unit = {
    fragment._include_cogs.visibility = if (fragment.airTransport) View.VISIBLE else View.GONE
}

internal fun airTransportFailCallback(fragment: AlterParcelFragment): (ErrorResult) -> Unit = {
    fragment._include_cogs.visibility = View.GONE
}

internal fun airTransportErrorCallback(fragment: AlterParcelFragment): (Throwable) -> Unit = {
    fragment._include_cogs.visibility = View.GONE
}

/** The alter form offers no packing material, so the packing configuration changes nothing here. */
internal fun configSuccessCallback(fragment: AlterParcelFragment): (MaterialCategory) -> Unit = { }

/** The settlement picked in the CDC dialog is kept and shown on its row. */
internal fun getInitDataCdcCallback(fragment: AlterParcelFragment): (SettlementType) -> Unit = { type ->
    fragment.mSettlementType = type
    fragment._cdc_type.tvMiddle.text = type.message_text
}

/**
 * Loads order [id] and fills the form with it: sender, receiver, type and weight, COD, services and
 * declared value; then asks the route's notices and the price. A refused answer leaves the form empty.
 */
internal fun getNetDataCoroutine(id: String, fragment: AlterParcelFragment): suspend CoroutineScope.() -> Unit = {
    val response = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(RecordService::class.java)
        .getOrderDetail(id)
        .awaitFlashResponse()
    val order = response?.takeIf { it.code == 1 }?.data
    if (order != null && fragment.view != null) {
        fillAlterForm(fragment, order)
    }
}

private fun fillAlterForm(fragment: AlterParcelFragment, order: OrderDetailData) {
    AlterParcelOrderAccess.setOrder(fragment, order)
    fragment.extraDeliveryData = ExtraData(
        fragment.extraDeliveryData?.codEnabled ?: true, 0, order.src_country_code, order.src_province_code,
        order.src_city_code, order.src_postal_code, order.src_district_code
    )
    fragment.deliverContact.updateViews(
        order.src_name, order.src_phone,
        "${order.src_province_name} ${order.src_city_name} ${order.src_district_name}\n${order.src_detail_address}"
    )
    val receiver = AddressData(
        order.dst_name, order.dst_phone, order.dst_home_phone, order.dst_country_code, order.dst_province_code,
        order.dst_city_code, order.dst_district_code, order.dst_province_name, order.dst_city_name,
        order.dst_district_name, order.dst_detail_address, order.dst_postal_code, false, false
    )
    fragment.mReceiverAddressData = receiver
    fragment.receiverContact.updateViews(
        receiver.name, receiver.phone,
        "${receiver.province_name} ${receiver.city_name} ${receiver.district_name}\n${receiver.detail_address}"
    )
    order.article_category?.let { fragment.mTypeData = ConfigItem(it, order.article_category_text) }
    fragment.mWeightValue = order.weight.toDouble() / 1000
    fragment.mLength = order.length ?: 0
    fragment.mWidth = order.width ?: 0
    fragment.mHeight = order.height ?: 0
    fragment.typeAndWeight.tvMiddle.text = "${order.article_category_text ?: ""} ${fragment.mWeightValue} KG" +
        if (fragment.mLength > 0) " ${fragment.mLength}*${fragment.mWidth}*${fragment.mHeight}CM" else ""
    if (order.cod_enabled) {
        fragment.codInput.setText(MoneyFormatter.getCodText(order.cod_amount).toString().substringBefore(".00"))
    }
    if (order.insured) {
        fragment._insurance_layout.setParams(order.insure_amount, order.insure_declare_value)
    }
    fragment._freight_layout.setCheck(order.freight_insure_enabled == true)
    fragment._packaging_insurance_layout.setCheck(order.opd_insure_enabled)
    fragment.mOpdInsureEnabled = order.opd_insure_enabled
    order.delivery_method_category_text?.let { fragment._delivery_method.tvMiddle.text = it }
    order.settlement_type_text?.let { fragment._cdc_type.tvMiddle.text = it }
    fragment.otherArticleDesc = order.other_article_desc
    if (order.cogs_amount > 0) {
        fragment._cogs_declared_value.setText(MoneyFormatter.getCodText(order.cogs_amount).toString())
    }
    fragment.upCountryNote = order.up_country_note
    fragment.mSpeedAmount = order.speed_amount
    // As the parcel form does: bulky checks its switch, speed or not asks the speed times.
    when (fragment.mExpressCategory) {
        ExpressCategory.BULKY -> fragment._big_deal_layout.setCheck(true)
        else -> fragment.requestSpeedSlaInfo(fragment.mExpressCategory == ExpressCategory.SPEED)
    }
    fragment.getFruitSpeedLimit()
    fragment.getPriceFee()
    fragment.checkAirTransport(receiver)
}
