package com.velmebex.enterpriseuser.reciveraddress

import com.velmebex.core.net.ResponseData
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The enterprise user's receiver address book. */
interface ReceiverAddressApi {
    @POST("oms/customer/app/ka/receiver")
    fun addReceiverAddress(
        @Body
        body: AddReceiverAddressBody
    ): Call<ResponseData<Any>>
}
