package com.velmebex.enterpriseuser.record

/** Whether the sender may still change a parcel's receiver. */
data class PreParcelChangeData(
    val update_enabled: Boolean
)
