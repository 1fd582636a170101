package com.velmebex.express.rate.data

/** The declared value of the parcel to insure, in cents. */
data class InsureRequestBody(val insure_declare_value: Long)
