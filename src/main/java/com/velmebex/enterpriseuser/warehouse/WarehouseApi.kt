package com.velmebex.enterpriseuser.warehouse

import com.velmebex.core.net.ResponseData
import com.velmebex.enterpriseuser.warehouse.data.WarehouseListData
import com.velmebex.enterpriseuser.warehouse.data.WarehouseSubmitBody
import com.velmebex.express.addrbooks.data.AddressPageData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The enterprise user's warehouses (pickup addresses) and receiver address book. */
interface WarehouseApi {
    /** A page of warehouses whose fields contain the keyword (all of them for an empty keyword). */
    @GET("oms/customer/app/ka/warehouse/list")
    fun getWarehouseList(
        @Query("keyword")
        keyword: String,
        @Query("pageNum")
        page: Int
    ): Call<ResponseData<WarehouseListData>>

    @DELETE("oms/customer/app/ka/warehouse/{id}")
    fun deleteWarehouseAddress(
        @Path("id")
        id: String
    ): Call<ResponseData<Any>>

    /** Creates a warehouse, or updates the one named by the body's id. */
    @POST("oms/customer/app/ka/warehouse")
    fun addWarehouseAddress(
        @Body
        body: WarehouseSubmitBody
    ): Call<ResponseData<Any>>

    /** A page of the receiver address book whose fields contain the keyword. */
    @GET("oms/customer/app/ka/receiver/list")
    fun getAddressList(
        @Query("pageNum")
        page: Int,
        @Query("keyword")
        keyword: String
    ): Call<ResponseData<AddressPageData>>
}
