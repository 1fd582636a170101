package com.velmebex.express.address_lib

import java.io.Serializable

/**
 * One zone of the local address table: a district with its city, province and country, their codes,
 * and its postal code (the names in English where the table has them).
 */
data class AddressTableItem(
    val country_name: String,
    val country_code: String,
    val province_name: String,
    val province_code: String,
    val city_name: String,
    val city_code: String,
    val district_name: String,
    val district_code: String,
    val postal_code: String,
    val province_en_name: String? = null,
    val city_en_name: String? = null,
    val district_en_name: String? = null
) : Serializable
