/*
 * Declares the evaluation endpoints and builds their client. Each call to evaluateService() runs a
 * new Retrofit.Builder with the shared HTTP client, Gson conversion and the base URL from AppUrls.
 * The label and info loaders call it per request and await the returned Call themselves.
 */
package com.velmebex.common.evaluate

import com.velmebex.common.evaluate.data.DeliveryEvaluateBody
import com.velmebex.common.evaluate.data.EvaluateInfoData
import com.velmebex.common.evaluate.data.EvaluateLabelData
import com.velmebex.common.evaluate.data.ImagePreItem
import com.velmebex.core.net.ResponseData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Evaluations of pickups and deliveries. */
interface EvaluateService {
    /**
     * type is sent as given. The answer is parsed into EvaluateLabelData, whose five lists split
     * good and bad labels by kind of evaluation.
     */
    @GET("oms/customer/app/evaluate/labels")
    fun labelList(@Query("type") type: String): Call<ResponseData<EvaluateLabelData>>

    /**
     * Asks where and how to upload the photo named fileName. The ImagePreItem returned carries the
     * object key that the submitted body lists among its images.
     */
    @GET("oms/customer/app/evaluate/image_pre")
    fun evaluateImagePre(@Query("file_name") fileName: String): Call<ResponseData<ImagePreItem>>

    /** The evaluation submitted for a parcel or order key. */
    @GET("oms/customer/app/evaluate/{key}")
    fun evaluateInfo(@Path("key") key: String): Call<ResponseData<EvaluateInfoData>>

    /**
     * Pickups and deliveries both submit here; the body's key names the parcel or order. The
     * answer's data is typed Any, so nothing in it is parsed into a model.
     */
    @POST("oms/customer/app/evaluate")
    fun pickupEvaluate(@Body body: DeliveryEvaluateBody): Call<ResponseData<Any>>
}

/** The evaluation API, built as the dialog builds it. */
fun evaluateService(): EvaluateService = Retrofit.Builder()
    .client(HttpClientProvider.getClientInstance())
    .addConverterFactory(GsonConverterFactory.create())
    .baseUrl(AppUrls.fetchCallUrl())
    .build()
    .create(EvaluateService::class.java)
