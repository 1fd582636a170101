package com.velmebex.express.invoice

/** Every invoice item of a date range: their ids, how many and their total amount (in cents). */
data class SelectAll(
    val ids: MutableSet<String>?,
    val invoice_num: Int,
    val invoice_amount: Int
)
