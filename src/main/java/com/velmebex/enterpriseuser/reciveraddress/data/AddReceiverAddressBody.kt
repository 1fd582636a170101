package com.velmebex.enterpriseuser.reciveraddress.data

/**
 * A receiver to keep in the enterprise user's address book: its region codes, street address, postal
 * code, name, mobile and optional second phone, and the address recommendation it was checked against.
 */
data class AddReceiverAddressBody(
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val detail_address: String,
    val postal_code: String,
    val name: String,
    val phone: String,
    val phone2: String?,
    val request_id: String?,
    val addr_core_id: String?
)
