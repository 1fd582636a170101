package com.velmebex.express.deliver

import java.io.Serializable

/** The packing configuration: whether fruit boxes are offered, and which; list: the packing materials on offer. */
data class MaterialCategory(
    val fruit_material_enable: Boolean,
    val fruit_material_category_list: ArrayList<FruitBoxMaterialData>?,
    val list: List<NetMaterialData>? = null
) : Serializable

/** A packing material on offer: its id, name, size text and unit price (cents). */
data class NetMaterialData(
    val code: Int,
    val name: String?,
    val volume: String?,
    val price: Int
) : Serializable

/** A fruit box: its code, name, size, its own price and the freight it adds (cents). */
data class FruitBoxMaterialData(
    val code: Long,
    val name: String?,
    val volume: String?,
    val price: Long,
    val freight_price: Long
) : Serializable

/** A default remark of a scenario: its inventory items. */
data class DefaultDoc(val inventory_list: List<DefaultDocItem>) : Serializable

data class DefaultDocItem(val inventory_name: String?) : Serializable
