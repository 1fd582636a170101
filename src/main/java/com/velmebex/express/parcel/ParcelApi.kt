/*
 * Declares the Retrofit endpoints of the parcel service. Each method only builds a Call whose
 * answer is wrapped in ResponseData, and nothing is sent until that Call is executed or enqueued,
 * for example with ResponseCallback to resume a coroutine. Request bodies are serialized from the
 * data classes in parcel.data, and each {pno} path segment is filled from the pno argument.
 */
package com.velmebex.express.parcel

import com.velmebex.core.net.ResponseData
import com.velmebex.enterpriseuser.record.CheckCodMsg
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.ParcelListData
import com.velmebex.enterpriseuser.record.PhoneDetail
import com.velmebex.express.parcel.data.CheckCodReturnBoy
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.record.data.ParcelInfoData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ParcelApi {
    @POST("oms/customer/app/parcel/detail")
    fun parcelDetail(@Body body: ParcelDetailBody): Call<ResponseData<ParcelInfoData>>

    /**
     * Gives the same result type as parcelDetail, but the parcel number goes in the path and no
     * find_type is sent. Retrofit URL-encodes the pno value.
     */
    @GET("oms/customer/app/parcel/{pno}/detail")
    fun parcelDetailV3(@Path("pno") pno: String): Call<ResponseData<ParcelInfoData>>

    @POST("oms/customer/app/parcel/list")
    fun parcelInfoList(@Body body: ParcelInfoListBody): Call<ResponseData<ParcelListData>>

    @POST("oms/customer/app/parcel/search")
    fun parcelSearch(@Body body: ParcelSearchBody): Call<ResponseData<List<OrderListData>>>

    @GET("oms/customer/app/parcel/{pno}/phones")
    fun phoneDetail(@Path("pno") pno: String): Call<ResponseData<PhoneDetail>>

    @POST("oms/customer/app/parcel/cod_refund")
    fun checkCodSigneRefund(@Body body: CheckCodReturnBoy): Call<ResponseData<CheckCodMsg>>
}
