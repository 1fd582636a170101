package com.velmebex.express.invoice

/**
 * An invoice application: the invoice type (1 company, 2 personal), the company fields, the
 * personal fields, the email and the ids of the invoice items it covers.
 */
data class InvoiceData(
    val invoice_type: Int,
    val company_name: String?,
    val company_phone: String?,
    val company_type: Int,
    val company_subsidiary_no: String?,
    val company_address: String?,
    val company_district_code: String?,
    val company_postal_code: String?,
    val company_tax_no: String?,
    val personal_phone: String?,
    val email: String?,
    val personal_name: String?,
    val personal_address: String?,
    val personal_district_code: String?,
    val personal_postal_code: String?,
    val personal_identity_no: String?,
    val ids: List<String>?
)
