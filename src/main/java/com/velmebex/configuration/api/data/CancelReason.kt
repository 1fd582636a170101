package com.velmebex.configuration.api.data

import java.io.Serializable

/**
 * A configured reason for cancelling a pickup task, or a complaint category about the courier: its id
 * (sent with the cancel request) and the text shown for it.
 */
data class CancelReason(val id: Int, val cancel_pickup_category: String?) : Serializable
