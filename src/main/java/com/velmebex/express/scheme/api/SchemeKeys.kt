package com.velmebex.express.scheme.api

/** The keys of a routed link's Bundle: its type, its parameters and the page it names. */
object SchemeKeys {
    /** The link's path: tab, page, auth, html, browser or broadcast. */
    const val KEY_TYPE = "type"

    /** The link's query parameters, as a Bundle. */
    const val KEY_BIZPARAM = "bizparam"

    /** For type page: which page (tracking, register, packing ...). */
    const val KEY_PAGEPATH = "pagepath"

    /** Set on an address page opened from the delivery flow. */
    const val KEY_IS_FROM_DELIVERY = "is_from_delivery"
}
