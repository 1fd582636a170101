package com.velmebex.express.rate.data

/** The insurance fee for a declared value, in cents. */
data class InsurePriceData(val insure_declare_value: Long, val insure_amount: Long)
