package com.velmebex.enterpriseuser.record

/** A page of the parcels sent or received; last_page is true when no page follows. */
data class ParcelListData(
    val parcel_info_simples: List<OrderListData>,
    val last_page: Boolean
)
