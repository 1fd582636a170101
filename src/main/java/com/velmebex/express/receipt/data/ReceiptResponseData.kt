package com.velmebex.express.receipt.data

/** One page of electronic receipts; an empty list means no page follows. */
data class ReceiptResponseData(val list: List<ReceiptItemData>?)
