/*
 * Declares the location endpoints, each a POST with a body object. They cover reverse geocoding of
 * a point, place suggestions for typed text, the details of a suggested place and the GPS point of
 * a sender address.
 */
package com.velmebex.common.location

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FlashLocationApi {
    @POST("oms/customer/app/location/coordinate")
    fun newGetCoordinate(
        @Body
        body: NewCoordinateRequestBody
    ): Call<ResponseData<List<NewCoordinateData>>>

    /**
     * The answer is a list, one AddressData per suggested place. Its placeId is what
     * newGetDetailAddress asks about.
     */
    @POST("oms/customer/app/location/suggestion")
    fun newGetSuggestionAddress(
        @Body
        body: NewAddressSuggestionBody
    ): Call<ResponseData<List<AddressData>>>

    @POST("oms/customer/app/location/detail")
    fun newGetDetailAddress(
        @Body
        body: AddressDetailBody
    ): Call<ResponseData<NewCoordinateData>>

    @POST("oms/customer/app/location/address/gps")
    fun getAddressGps(
        @Body
        body: AddressGpsBody
    ): Call<ResponseData<AddressGps>>
}
