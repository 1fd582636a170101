package com.velmebex.common.upcountry

import java.io.Serializable

/**
 * The surcharge of a delivery zone. region_surcharge_category: 1 up-country (upcountry_charge tells
 * whether a fee applies, upcountry_amount is the fee in cents), 2 travel area (a fee shown as
 * included).
 */
data class UpcountryData(
    val region_surcharge_category: Int,
    val upcountry_charge: Boolean,
    val upcountry_amount: Int
) : Serializable
