/*
 * Creates FlashLocationApi from the gateway Retrofit. Each method suspends on singleResult() so
 * that its Call comes back as a SingleResult.
 */
package com.velmebex.common.location

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Geocoding and place search through the gateway host.
 */
class FlashLocationDatasource @Inject constructor(@FlashGetWayRetrofit private val retrofit: Retrofit) {

    /**
     * A getter, not a stored value: create runs again for every request and the API instance is
     * not kept.
     */
    private val api get() = retrofit.create(FlashLocationApi::class.java)

    suspend fun newGetCoordinate(body: NewCoordinateRequestBody): SingleResult<List<NewCoordinateData>> =
        api.newGetCoordinate(body).singleResult()

    suspend fun newGetSuggestionAddress(body: NewAddressSuggestionBody): SingleResult<List<AddressData>> =
        api.newGetSuggestionAddress(body).singleResult()

    suspend fun newGetDetailAddress(body: AddressDetailBody): SingleResult<NewCoordinateData> =
        api.newGetDetailAddress(body).singleResult()

    suspend fun getAddressGps(body: AddressGpsBody): SingleResult<AddressGps> =
        api.getAddressGps(body).singleResult()
}
