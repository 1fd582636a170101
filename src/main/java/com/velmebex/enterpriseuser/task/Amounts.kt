package com.velmebex.enterpriseuser.task

import java.io.Serializable

/** One priced item of an order (item code such as "PARCEL_AMOUNT", "COD_TRANSFER_AMOUNT"), in cents. */
data class Amounts(
    val item: String?,
    val amount: Long
) : Serializable
