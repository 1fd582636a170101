package com.velmebex.enterpriseuser.record

/** The phones of a parcel's courier and store, shown when a receiver reports a parcel not received. */
data class PhoneDetail(
    val pno: String = "",
    val staffPhones: List<String>? = null,
    val storeDiffPhones: List<String>? = null
)
