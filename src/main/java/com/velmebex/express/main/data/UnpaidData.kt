package com.velmebex.express.main.data

/**
 * The signed-in user's unpaid COD bills: their total and the part not overdue yet (cents), and
 * whether an overdue bill must be paid before COD can be applied for again.
 */
data class UnpaidData(
    val total_amount: Long?,
    val not_overdue_amount: Long?,
    val show_extra_unpayment: Boolean?
)
