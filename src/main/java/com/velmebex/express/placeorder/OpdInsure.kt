package com.velmebex.express.placeorder

/** The OPD insurance price request for a parcel of this weight (grams). */
data class OpdInsureBody(val weight: Long)

/** The OPD insurance fee (cents). */
data class OpdInsureData(val amount: Long)
