package com.velmebex.common.coupon

/** The user's money balance, in cents. */
data class MoneyBalance(val balance_amount: Long)
