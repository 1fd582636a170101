/*
 * Retrofit declarations for the user's identity verification. An application is submitted or
 * updated, its current state and rejection are read, and a photo upload ticket is fetched per file
 * name.
 */
package com.velmebex.express.identify

import com.velmebex.core.net.ResponseData
import com.velmebex.identity.data.ApproveBody
import com.velmebex.identity.data.ApproveInfo
import com.velmebex.identity.data.RejectBody
import com.velmebex.identity.data.UpdateApproveBody
import com.velmebex.identity.data.UploadBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Identity verification of the signed-in user. */
interface IdentifyService {
    /**
     * The POST and the GET share one path; only the HTTP method tells submitting from reading.
     */
    @POST("oms/customer/app/identify/approve")
    fun approve(@Body body: ApproveBody): Call<ResponseData<Any>>

    @GET("oms/customer/app/identify/reject")
    fun findReject(): Call<ResponseData<RejectBody>>

    @GET("oms/customer/app/identify/approve")
    fun searchApprove(): Call<ResponseData<ApproveInfo>>

    @POST("oms/customer/app/identify/approve/update")
    fun updateApprove(@Body body: UpdateApproveBody): Call<ResponseData<Any>>

    /**
     * Retrofit leaves a null file name out of the query.
     */
    @GET("oms/customer/app/identify/photo_ticket")
    fun upLoadPhoto(@Query("file_name") filename: String?): Call<ResponseData<UploadBody>>
}
