package com.velmebex.express.invoice

/** One page of invoice items; last_page is true when no page follows. */
data class InvoiceResData(
    val data: List<InvoiceItemData>,
    val last_page: Boolean
)
