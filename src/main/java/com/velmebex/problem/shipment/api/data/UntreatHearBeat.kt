package com.velmebex.problem.shipment.api.data

/**
 * How many problem parcels wait for the customer's choice.
 */
data class UntreatHearBeat(val untreated_diff_heart_beat: Int)
