package com.velmebex.common.call

import com.velmebex.express.placeorder.GoogleMapsData
import java.io.Serializable

/**
 * A pickup request: the store that sends the courier (empty lets the server choose), the sender, the
 * region codes and map point of the pickup address, the package count, remarks and the CDC settlement
 * type. Positional, in the order CallCourierFragment.getCallBody passes them.
 */
data class CallBody(
    var pickup_store_id: String?,
    val src_name: String,
    val src_phone: String,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val src_detail_address: String,
    val postal_code: String?,
    val lat: String,
    val lng: String,
    val pkg_num: String,
    val remark: String,
    val settlement_category: Int?
) : Serializable {
    /** The map-service use counted while the pickup address was searched. */
    var flash_maps: GoogleMapsData? = null
}
