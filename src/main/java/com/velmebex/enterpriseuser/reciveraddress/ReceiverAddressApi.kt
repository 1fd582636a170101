/*
 * Retrofit endpoints of the receiver book. Add, replace and delete share one receiver path, with
 * the id in the path for the last two. Each call returns ResponseData with an untyped payload.
 */
package com.velmebex.enterpriseuser.reciveraddress

import com.velmebex.core.net.ResponseData
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** The enterprise user's receiver address book. */
interface ReceiverAddressApi {
    /**
     * Add takes no id, and uses the same body type as update.
     */
    @POST("oms/customer/app/ka/receiver")
    fun addReceiverAddress(
        @Body
        body: AddReceiverAddressBody
    ): Call<ResponseData<Any>>

    /** Replaces the receiver named by id. */
    @PUT("oms/customer/app/ka/receiver/{id}")
    fun updateReceiverAddress(
        @Path("id")
        id: String,
        @Body
        body: AddReceiverAddressBody
    ): Call<ResponseData<Any>>

    /**
     * Delete sends only the id, with no body.
     */
    @DELETE("oms/customer/app/ka/receiver/{id}")
    fun deleteReceiverAddress(
        @Path("id")
        id: String
    ): Call<ResponseData<Any>>
}
