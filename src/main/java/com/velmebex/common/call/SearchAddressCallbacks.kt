package com.velmebex.common.call

import android.app.Activity
import android.os.Bundle
import com.velmebex.common.location.AddressData
import com.velmebex.common.location.NewCoordinateData
import com.velmebex.express.placeorder.GoogleMapsTotal

/**
 * Shows the suggested places of a search; the screen's token makes one search session.
 */
fun SuggestionAddressCallback(fragment: SearchAddressFragment): (List<AddressData>) -> Unit = { list ->
    fragment.sessionTotal = 1
    fragment.showRvWithData(list)
}

/**
 * Hands the chosen place back under "selected_address", with the searches and place-detail calls
 * counted under "maps_size", and closes the search.
 */
fun NewCoordinateCallback(fragment: SearchAddressFragment): (NewCoordinateData) -> Unit = { place ->
    fragment.placeDetailTotal += 1
    val total = GoogleMapsTotal().apply {
        session_total = fragment.sessionTotal
        place_detail_total = fragment.placeDetailTotal
        search_session_token = fragment.mToken.toString()
    }
    fragment.setFragmentResult(Activity.RESULT_OK, Bundle().apply {
        putSerializable("selected_address", place)
        putSerializable("maps_size", total)
    })
    fragment.pop()
}
