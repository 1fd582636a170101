package com.velmebex.enterpriseuser.task

import com.velmebex.core.net.ResponseData
import com.velmebex.express.placeorder.NewRateOrderListBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Enterprise pickup tasks: price a list of parcels and submit the order. */
interface TaskService {
    /** Prices each parcel for the sender address; the answer lists the parcels with their amounts. */
    @POST("oms/customer/app/ka/task/rate")
    fun newRateOrderList(
        @Body
        body: NewRateOrderListBody
    ): Call<ResponseData<Any>>

    /** Creates the pickup task; the answer is the courier it is given to. */
    @POST("oms/customer/app/ka/order")
    fun submitOrder(
        @Body
        body: SubmitBody
    ): Call<ResponseData<Any>>

    /** Prices the rows of a batch from one sender address, with each row's delivery time promise. */
    @POST("oms/customer/app/ka/batch/rate")
    fun rateOrderList(
        @Body
        body: RateOrderListBody
    ): Call<ResponseData<RateOrderListData>>

    /** Creates a label order printed on the spot; the answer carries the parcel number for the barcode. */
    @POST("oms/customer/app/ka/receipt/order")
    fun createReceiptOrder(
        @Body
        body: MeowReqBody
    ): Call<ResponseData<MeowResData>>
}
