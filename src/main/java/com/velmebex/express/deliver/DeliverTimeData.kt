package com.velmebex.express.deliver

/** A pickup time slot the receive-time page offers, as its label. */
data class DeliverTimeData(val timeDesc: String)
