package com.velmebex.express.service

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A packing material of the shop; num is the quantity the user has chosen (0: not chosen).
 */
@Keep
data class MaterialData(
    val barcode: String,
    var num: Int,
    val name: String?,
    val material_name: String?,
    val price: Int,
    val specification: String?,
    val urls: List<String>?
) : Serializable

/**
 * A list of materials: the shop's page, or the chosen ones handed to the order screen.
 */
@Keep
data class MaterialDatas(
    val items: List<MaterialData>
) : Serializable

/**
 * One material line of a placed order (MaterialItem.materials).
 */
@Keep
data class Material(
    val barcode: String,
    val num: Int,
    val material_name: String?,
    val material_price: Int,
    val material_specification: String?,
    val material_urls: List<String>?
) : Serializable

/**
 * A material and its quantity in an order request.
 */
@Keep
data class MaterialInfo(
    val barcode: String,
    val num: Int
)

/**
 * The order request: the receiver's region, address and contact, a remark, whether to keep the
 * address in the address book, and the materials.
 */
@Keep
data class MaterialOrderBody(
    val dst_province_code: String?,
    val dst_city_code: String?,
    val dst_district_code: String?,
    val dst_detail_address: String,
    val dst_postal_code: String?,
    val dst_name: String,
    val dst_phone: String,
    val remark: String?,
    val save_address: Boolean,
    val materials: List<MaterialInfo>
)

/**
 * The answer to an order: the new order's id.
 */
@Keep
data class MaterialOrder(
    val order_id: Long
)

/**
 * A page of the user's material orders, newest first.
 */
@Keep
data class MaterialOrderList(
    val items: List<MaterialItem>?
)

/**
 * The actions of a row of the order history.
 */
enum class MaterialOperation {
    NEXT_ORDER, CANCEL, DETAIL
}
