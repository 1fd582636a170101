package com.velmebex.express.addrbooks.data

import java.io.Serializable

/** Adds or changes an address of the book (id set: the address to change). address_type 1 sender, 2 receiver. */
data class AddressRequestBody(
    val name: String?,
    val phone: String?,
    val phone2: String?,
    val province_code: String?,
    val city_code: String?,
    val detail_address: String?,
    val dst_default: Boolean,
    val src_default: Boolean,
    val district_code: String?,
    val postal_code: String?,
    val address_type: Int,
    val id: String? = null,
    val country_code: String? = null
) : Serializable {
    var request_id: String? = null
    var addr_core_id: String? = null
    var province_name: String? = null
    var city_name: String? = null
}

/** Asks which zones fit an address (zone codes as chosen, the typed detail address). */
data class AddressRecommendBody(
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val postal_code: String?,
    val detail_address: String?,
    val request_id: String? = null,
    val rows: String? = null,
    val page_size: String? = null
)

/**
 * One zone an address may be in (the zone's names in English where the library has them), with the
 * detailed address as the recommendation spells it and the id of that address (addr_core_id).
 */
data class AddressSimpleInfoList(
    val province_code: String,
    val province_name: String,
    val city_code: String,
    val city_name: String,
    val district_code: String,
    val district_name: String,
    val postal_code: String,
    val addr_id: String? = null,
    val province_en_name: String? = null,
    val city_en_name: String? = null,
    val district_en_name: String? = null,
    val detail_address: String? = null,
    val addr_core_id: String? = null
) : Serializable

/** The zones that fit an address, best first, and the id of this recommendation. */
data class AddressRecommend(
    val request_id: String?,
    val address_simple_info_list: List<AddressSimpleInfoList>?
)
