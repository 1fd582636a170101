/*
 * Forwards each location request unchanged to FlashLocationDatasource and returns its SingleResult
 * as is. It adds no caching, mapping or error handling of its own.
 */
package com.velmebex.common.location

import com.velmebex.core.netx.SingleResult
import javax.inject.Inject

class FlashLocationRepository @Inject constructor(private val dataSource: FlashLocationDatasource) {

    suspend fun newGetCoordinate(body: NewCoordinateRequestBody): SingleResult<List<NewCoordinateData>> =
        dataSource.newGetCoordinate(body)

    suspend fun newGetSuggestionAddress(body: NewAddressSuggestionBody): SingleResult<List<AddressData>> =
        dataSource.newGetSuggestionAddress(body)

    suspend fun newGetDetailAddress(body: AddressDetailBody): SingleResult<NewCoordinateData> =
        dataSource.newGetDetailAddress(body)

    suspend fun getAddressGps(body: AddressGpsBody): SingleResult<AddressGps> =
        dataSource.getAddressGps(body)
}
