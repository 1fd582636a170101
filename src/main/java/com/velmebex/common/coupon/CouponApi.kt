/*
 * Declares the Retrofit endpoints behind CouponDataSource, which builds this interface from a
 * different client per call: coupon balance, wallet balance, avatar upload address, avatar set and
 * popup page.
 */
package com.velmebex.common.coupon

import com.velmebex.common.evaluate.data.ImagePreItem
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The Mine tab's balances, the avatar upload and the monthly popup page of the signed-in user. */
interface CouponApi {
    @GET("oms/customer/app/coupon/balance")
    fun couponBalance(): Call<ResponseData<CouponBalance>>

    @GET("oms/customer/app/wallet/balance")
    fun moneyBalance(): Call<ResponseData<MoneyBalance>>

    @GET("oms/customer/app/user/head/oss/key")
    fun getOssKey(@Query("file_name") fileName: String): Call<ResponseData<ImagePreItem>>

    /**
     * Sent as a form field; objectKey is the key getOssKey gave back after its PUT succeeded.
     */
    @FormUrlEncoded
    @POST("oms/customer/app/user/head")
    fun imgUpload(@Field("object_key") objectKey: String): Call<ResponseData<String>>

    @GET("oms/customer/app/screen/page")
    fun openScreenPage(): Call<ResponseData<ScreenPage>>
}
