package com.velmebex.common.restrict

import java.io.Serializable

/**
 * The weight restrictions of the order screens: whether they are switched on, and the weight
 * range allowed per area (keyed by postal code or district code).
 */
data class RestrictData(
    val restricted_switch_enabled: Boolean?,
    val parcel_restricted_map: Map<String, RestrictRule>?
) : Serializable

/** The allowed weight range of one area, in grams (no minimum: 0). */
data class RestrictRule(
    val min_weight: Long?,
    val max_weight: Long?
) : Serializable
