/*
 * Declares the Retrofit endpoints for listing materials, placing a material order, paging through
 * past orders and cancelling one. Each method returns a Call wrapping ResponseData, and the caller
 * must execute or enqueue it.
 */
package material

import com.velmebex.core.net.ResponseData
import com.velmebex.express.service.MaterialDatas
import com.velmebex.express.service.MaterialOrder
import com.velmebex.express.service.MaterialOrderBody
import com.velmebex.express.service.MaterialOrderList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MaterialService {
    /**
     * By default this asks for page 1 with 100 entries; pageSize is sent as a string query value.
     */
    @GET("oms/customer/app/material/list")
    fun materialList(
        @Query("pageNum")
        pageNum: Int = 1,
        @Query("pageSize")
        pageSize: String = 100.toString()
    ): Call<ResponseData<MaterialDatas>>

    @POST("oms/customer/app/material/order")
    fun order(
        @Body
        body: MaterialOrderBody
    ): Call<ResponseData<MaterialOrder>>

    /**
     * pageNum has no default, so callers must choose the page; pages hold 10 entries unless told
     * otherwise.
     */
    @GET("oms/customer/app/material/order/list")
    fun orderList(
        @Query("pageNum")
        pageNum: Int,
        @Query("pageSize")
        pageSize: String = 10.toString()
    ): Call<ResponseData<MaterialOrderList>>

    /**
     * orderId is put into the path, and Retrofit URL-encodes it by default.
     */
    @POST("oms/customer/app/material/order/{orderId}/cancel")
    fun orderCancel(
        @Path("orderId")
        orderId: String
    ): Call<ResponseData<Any>>
}
