package com.velmebex.express.record.data

import java.io.Serializable

/** One amount line of a parcel (freight, COD, insurance ...): its key, the label shown and the amount in cents. */
data class ParcelInfoAmounts(
    val key: String,
    val label: String?,
    val amount: Long
) : Serializable
