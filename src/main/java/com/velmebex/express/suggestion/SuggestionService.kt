/*
 * Retrofit turns each method into an HTTP request. Each returns an unstarted Call of the server's
 * ResponseData envelope, which the caller must execute or enqueue itself.
 */
package com.velmebex.express.suggestion

import com.velmebex.common.evaluate.data.ImagePreItem
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Suggestions and complaints: their types, photo upload keys, filing, the user's list and the
 * rating of a reply.
 */
interface SuggestionService {

    /**
     * The file name goes out as the file_name query parameter, and the answer is one ImagePreItem.
     */
    @GET("oms/customer/app/suggestion/oss/key")
    fun getOssKey(@Query("file_name") fileName: String): Call<ResponseData<ImagePreItem>>

    /**
     * TagType is sent as the JSON body. The answer carries the types in both its type and list
     * fields.
     */
    @POST("oms/customer/app/suggestion/tags")
    fun getSuggestTag(@Body body: TagType): Call<ResponseData<TypeResponse>>

    @POST("oms/customer/app/suggestion/add")
    fun addSuggest(@Body body: SuggestBody): Call<ResponseData<ErrorResult>>

    @POST("oms/customer/app/suggestion/list")
    fun getSuggestionList(@Body body: SuggestType): Call<ResponseData<SuggestionListData>>

    /**
     * The answer is a bare Int.
     */
    @POST("oms/customer/app/suggestion/resolve")
    fun suggestResolve(@Body body: ResolveBody): Call<ResponseData<Int>>

    /**
     * This one lives under the parcel path rather than the suggestion one, and its answer is
     * untyped (Any).
     */
    @POST("oms/customer/app/parcel/inquiry")
    fun saveCustomerInquiry(@Body body: SaveCustomerInquiryBody): Call<ResponseData<Any>>
}
