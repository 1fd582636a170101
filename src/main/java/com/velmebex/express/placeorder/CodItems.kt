package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * The goods a COD parcel carries, as the item-type screens hand them over (JSON "item_type_data").
 */
data class CodItems(var list: ArrayList<CodItemType>? = null) : Serializable

/**
 * One kind of goods in a COD parcel.
 */
data class CodItemType(
    var item_name: String?,
    var item_weight_size: String?,
    var item_color: String?,
    var item_quantity: Int
) : Serializable
