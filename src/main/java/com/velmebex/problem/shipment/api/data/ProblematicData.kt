package com.velmebex.problem.shipment.api.data

/**
 * One page of problem parcels; last_page is true when no page follows.
 */
data class ProblematicData(
    val list: List<ProblematicItem>,
    val last_page: Boolean
)
