package com.velmebex.express.invoice.data.model

import java.io.Serializable

/** A saved invoice title as listed: type 1 company or 2 personal, name and tax or identity number. */
data class InvoiceTitleDataItem(
    val id: String,
    val invoice_title_type: Int,
    val invoice_title_type_text: String?,
    val name: String?,
    val identity_or_tax_no: String?,
    val default_title: Boolean
) : Serializable
