package com.velmebex.express.invoice.data.model

/** An invoice title to create (id null) or edit. */
data class InvoiceRiseDetailBody(
    val id: String? = null,
    val invoice_title_type: Int,
    val company_type: Int? = null,
    val company_subsidiary_no: String? = null,
    val name: String?,
    val email: String?,
    val phone: String?,
    val company_tax_no: String? = null,
    val personal_identity_no: String? = null,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val detail_address: String?,
    val default_title: Boolean,
    val postal_code: String?
)
