package com.velmebex.express.rate.data

import java.io.Serializable

/**
 * A placed consumer order: its number and the parcels' tracking numbers.
 */
data class OrderSuccessData(
    val order_no: String,
    val pnos: List<String>?
) : Serializable
