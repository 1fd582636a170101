package com.velmebex.enterpriseuser.warehouse.data

/**
 * A warehouse address to save: a null id creates a new one, otherwise the warehouse with that id is
 * updated.
 */
data class WarehouseSubmitBody(
    val id: String?,
    val name: String,
    val phone: String,
    val province_code: String,
    val city_code: String,
    val district_code: String,
    val detail_address: String,
    val postal_code: String,
    val src_name: String
)
