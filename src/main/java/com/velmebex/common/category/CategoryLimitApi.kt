package com.velmebex.common.category

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CategoryLimitApi {
    /** Checks a parcel against the limits of its item type; a parcel past them is refused. */
    @POST("oms/customer/app/article_category/limit")
    fun categoryLimit(@Body body: CategoryLimitBody): Call<ResponseData<CategoryLimit>>
}
