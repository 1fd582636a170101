package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * The map-service use counted while an order (type "order") or a pickup ticket (type "ticket") was
 * placed: the totals, and one MapSubDatas per visit to the map screen. Sent with the order.
 */
data class GoogleMapsData(
    val type: String,
    var map: MapsApiTotals? = null,
    var search: MapsSearchData? = null,
    var map_sub_datas: ArrayList<MapSubDatas>? = arrayListOf()
) : Serializable

/** The map calls of one visit to the map screen. */
class MapSubDatas : Serializable {
    var map: MapsApiTotals? = null
    var search: MapsSearchData? = null
    var search_session_token: String? = null
}

/** A count of map API calls. */
data class MapsApiTotals(val api_total: Int) : Serializable

/** Search sessions and the place-detail calls made in them. */
data class MapsSearchData(val session_total: Int, val place_detail: MapsPlaceDetail?) : Serializable

/** A count of place-detail calls. */
data class MapsPlaceDetail(val api_total: Int) : Serializable

/**
 * What the map screen reports back (extra "maps_size"): its API calls, search sessions,
 * place-detail calls and the last search session token.
 */
class GoogleMapsTotal : Serializable {
    var api_total: Int = 0
    var session_total: Int = 0
    var place_detail_total: Int = 0
    var search_session_token: String? = null
}
