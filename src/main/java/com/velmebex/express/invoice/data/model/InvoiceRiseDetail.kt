package com.velmebex.express.invoice.data.model

/** The full detail of a saved invoice title, with its address. */
data class InvoiceRiseDetail(
    val id: String,
    val invoice_title_type: Int,
    val company_type: Int,
    val company_subsidiary_no: String?,
    val company_tax_no: String?,
    val personal_identity_no: String?,
    val name: String?,
    val email: String?,
    val phone: String?,
    val country_code: String,
    val province_code: String,
    val province_name: String,
    var city_name: String?,
    val city_code: String,
    val district_code: String,
    val district_name: String,
    val postal_code: String,
    val detail_address: String?,
    val default_title: Boolean
)
