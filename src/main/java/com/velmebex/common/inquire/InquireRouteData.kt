package com.velmebex.common.inquire

import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo

/** One parcel's route page, as the parcel detail screens show it. */
data class InquireRouteData(
    val pno: String = "",
    val pno_display: String? = null,
    val state_text: String? = null,
    val src_province_name: String? = null,
    val dst_province_name: String? = null,
    val parcel_routes: ArrayList<RouteInfo>? = null,
    val sign_info: SignInfo? = null
)
