package com.velmebex.express.receipt.data

/** An electronic receipt: when the parcels were picked up and the link that opens it. */
data class ReceiptItemData(val pickup_at: String?, val short_url: String?)
