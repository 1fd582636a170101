package com.velmebex.express.address_lib

import java.io.Serializable

/**
 * One zone of the local address table: a district with its city, province and country, their codes,
 * and its postal code (the names in English where the table has them).
 */
data class AddressTableItem(
    val country_name: String,
    val country_code: String,
    var province_name: String,
    var province_code: String,
    var city_name: String,
    var city_code: String,
    var district_name: String,
    var district_code: String,
    var postal_code: String,
    var province_en_name: String? = null,
    var city_en_name: String? = null,
    var district_en_name: String? = null
) : Serializable
