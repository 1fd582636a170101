/*
 * Holds all the state of one parcel as plain mutable fields, and it is Serializable, so it can be
 * put in a Bundle. Several parts work on the same instance: the alter callback and the insurance
 * callbacks write it, and CogsValidator and NumberUtils read it to build request bodies.
 */
package com.velmebex.express.placeorder

import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.user.api.common.AddressData
import java.io.Serializable

/**
 * One parcel being placed, as the parcel form fills it: the sender (mDeliverAddressData), the
 * receiver (name, phones, detail_address and the zone mReceiverAddressTableItem), type, weight (kg)
 * and size (cm), then the product, settlement, services, COD and the price the server quoted
 * (amounts in cents).
 */
class PlaceOrder : Serializable {
    var pno: String? = null
    var mDeliverAddressData: AddressData? = null
    var mReceiverAddressTableItem: AddressTableItem? = null
    var name: String? = null
    var phone: String? = null
    var phone2: String? = null
    var detail_address: String? = null
    var save_enabled: Boolean = false

    var mTypeData: ConfigItem? = null
    var mTypeIndex: Int = 0
    /**
     * The weight in kg. CogsValidator.multiplyWeight and NumberUtils turn it into grams, so 2.5
     * gives 2500.
     */
    var mWeightValue: Double = 0.0
    var mLength: Int? = null
    var mWidth: Int? = null
    var mHeight: Int? = null
    var otherArticleDesc: String? = null

    /**
     * 0 is the value that removeOrder puts back when the quote is dropped.
     */
    var express_category: Int = 0
    var express_category_text: String? = null
    var settlement_type: Int? = null
    var settlement_type_text: String? = null
    var delivery_method_category: Int? = null
    var delivery_method_category_text: String? = null
    /**
     * The quote from the server, in cents. removeOrder clears it together with rateBatch, the
     * settlement and delivery choices and the promo, so the parcel is priced again.
     */
    var order_amounts: List<OrderAmount>? = null
    var rateBatch: RateBatch? = null
    var promo_code: String? = null
    var promo_amount: Long = 0L
    var support_promo_code: Boolean = false

    var insured: Boolean = false
    /**
     * The declared value in cents, null until set. updateRateBatchBody sends 0 for null, while
     * ParcelBody takes it as it is.
     */
    var insure_declare_value: Long? = null
    var insure_amount: Long? = null
    var support_insured: Boolean = false
    var freight_insure_enabled: Boolean = false
    var support_freight_insure: Boolean = false
    var opd_insure_enabled: Boolean = false
    var support_opd_insure: Boolean = false

    var cod_enabled: Boolean = false
    /**
     * The COD amount in cents, so RM 12.34 becomes 1234 through NumberUtils.multiplyCod.
     */
    var cod_amount: Long = 0L
    var cogs_amount: Int = 0
    var airTransport: Boolean = false
    var cod_error_msg: String? = null
    var bulkyEnterEnabled: Boolean = false
    var order_item_info_list: ArrayList<CodItemType>? = null

    var fruit_product_enable: Boolean = false
    var fruit_material_category: Long? = null
    var fruit_material_name: String? = null
    var fruit_material_price: Long? = null

    var restrictedEnable: Boolean = false
    var restrictedCode: Int? = null
    var tips: String? = null
    var up_country_note: String? = null
    var upcountry: Boolean = false
    var region_surcharge_category: Int? = null
    var mIsShowPromotionDialogCount: Int = 0
}
