/*
 * Copies a loaded order detail into the PlaceOrder that the alter screen already holds, setting
 * its fields one by one on that same object rather than building a new one. It then refreshes the
 * sender card and starts the screen's setup and checks. The fragment is the only shared state. Its
 * orderDetailData and orderData are both written before any of its methods is called.
 */
package com.velmebex.express.placeorder

import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.enterpriseuser.record.OrderDetailData
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.UniversalSendContactsView

/**
 * Fills the alter screen (ReceiverAlterFillFragment) from the loaded order detail: the order is kept
 * as the one to alter, its sender shows on the locked sender card, and its receiver, parcel,
 * services and COD become the form's order (weight from grams to KG); then the price and the
 * receiver's air-transport and island checks are asked again, as for a restored parcel.
 */
class OrderDetailSuccessCallback(private val fragment: ReceiverAlterFillFragment) : (OrderDetailData) -> Unit {

    override fun invoke(detail: OrderDetailData) {
        // Stored before the form is touched, so the detail is already in place when initData and
        // the checks below run.
        fragment.orderDetailData = detail
        val order = fragment.orderData
        order.pno = detail.pno
        // The sender is built from the src_* fields in AddressData's positional order, with the
        // third argument null and the last two flags fixed. Every value is passed by position, so
        // a change to AddressData's parameter order would shift these values without a compile
        // error where the types match.
        order.mDeliverAddressData = AddressData(
            detail.src_name, detail.src_phone, null, detail.src_country_code, detail.src_province_code,
            detail.src_city_code, detail.src_district_code, detail.src_province_name, detail.src_city_name,
            detail.src_district_name, detail.src_detail_address, detail.src_postal_code, false, true
        )
        // The receiver zone takes a fixed first value. Each missing name or code becomes an empty
        // string, except the postal code, which is passed as it comes.
        order.mReceiverAddressTableItem = AddressTableItem(
            "MY",
            detail.dst_country_code.orEmpty(),
            detail.dst_province_name.orEmpty(),
            detail.dst_province_code.orEmpty(),
            detail.dst_city_name.orEmpty(),
            detail.dst_city_code.orEmpty(),
            detail.dst_district_name.orEmpty(),
            detail.dst_district_code.orEmpty(),
            detail.dst_postal_code
        )
        order.name = detail.dst_name
        order.phone = detail.dst_phone
        order.phone2 = detail.dst_home_phone
        order.detail_address = detail.dst_detail_address
        // A detail without article_category leaves mTypeData null instead of an item that carries
        // only text.
        order.mTypeData = detail.article_category?.let { ConfigItem(it, detail.article_category_text) }
        // The detail gives grams and the form keeps kg, so 1500 becomes 1.5.
        // CogsValidator.multiplyWeight turns it back into grams (1500) when the parcels are sent.
        order.mWeightValue = detail.weight / 1000.0
        order.mLength = detail.length
        order.mWidth = detail.width
        order.mHeight = detail.height
        order.otherArticleDesc = detail.other_article_desc
        // A missing category becomes 0, the same value that removeOrder puts back on a parcel that
        // must be priced again.
        order.express_category = detail.express_category ?: 0
        order.express_category_text = detail.express_category_text
        order.settlement_type = detail.settlement_type
        order.settlement_type_text = detail.settlement_type_text
        order.delivery_method_category = detail.delivery_method_category
        order.delivery_method_category_text = detail.delivery_method_category_text
        order.cod_enabled = detail.cod_enabled
        order.cod_amount = detail.cod_amount
        order.cogs_amount = detail.cogs_amount
        order.insured = detail.insured
        order.insure_declare_value = detail.insure_declare_value.toLong()
        order.insure_amount = detail.insure_amount.toLong()
        // A missing freight-insurance flag counts as off.
        order.freight_insure_enabled = detail.freight_insure_enabled ?: false
        order.opd_insure_enabled = detail.opd_insure_enabled
        order.up_country_note = detail.up_country_note
        // Each quoted amount keeps only its amount and its item text, which is empty when missing.
        // The other three OrderAmount fields are left null.
        order.order_amounts = detail.order_amounts?.map { OrderAmount(it.amount, null, null, it.item.orEmpty(), null) }

        // The zone line of the sender card joins district, city, province and postal code with
        // spaces.
        fragment.requireView().findViewById<UniversalSendContactsView>(R.id.send_view).updateViews(
            detail.src_name, detail.src_phone, detail.src_detail_address,
            "${detail.src_district_name} ${detail.src_city_name} ${detail.src_province_name} ${detail.src_postal_code}"
        )
        // The form is redrawn from the filled order first. The air-transport check, the price
        // request and the island check are then started in that order.
        fragment.initData(order)
        fragment.checkAirTransport()
        fragment.getPriceFee()
        fragment.checkIsland()
    }
}
