package com.velmebex.express.record.data

import java.io.Serializable

/**
 * One order of the user's record list: who sends to whom, when it was placed (seconds), its state
 * text and user_order_state (0 waiting for pickup and 1 picking up, both still cancellable; 4
 * finished or cancelled), and the number of its first parcel.
 */
data class CustomerRecordData(
    val id: String,
    val order_no: String?,
    val created_at: Long,
    val src_name: String?,
    val src_province_name: String?,
    val dst_name: String?,
    val dst_province_name: String?,
    var state: String?,
    var user_order_state: Int,
    val pno: String? = null
) : Serializable
