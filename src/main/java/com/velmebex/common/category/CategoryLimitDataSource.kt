/*
 * Posts a parcel to the item-type limit check over the injected AutoUserRetrofit client, for the
 * repository and view model above it.
 */
package com.velmebex.common.category

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import javax.inject.Inject
import retrofit2.Retrofit

class CategoryLimitDataSource @Inject constructor(@AutoUserRetrofit private val retrofit: Retrofit) {

    /**
     * The API is created from the client on each call.
     */
    suspend fun categoryLimit(body: CategoryLimitBody): SingleResult<CategoryLimit> =
        retrofit.create(CategoryLimitApi::class.java).categoryLimit(body).singleResult()
}
