package com.velmebex.express.record.data

/** The new receiver of a sent parcel (UpdateParcelFragment). */
data class ModifyParcelBody(
    val pno: String,
    val dst_name: String,
    val dst_phone: String,
    val dst_detail_address: String
)
