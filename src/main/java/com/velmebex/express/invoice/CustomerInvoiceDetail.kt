package com.velmebex.express.invoice

/** A parcel of an invoice item: its number, receiver name (dn) and receiver address (dpt). */
data class CustomerInvoiceDetail(
    val pno: String,
    val dn: String?,
    val dpt: String?
)
