package api

import com.velmebex.core.net.ResponseData
import com.velmebex.express.addrbooks.data.AddressPageData
import com.velmebex.express.addrbooks.data.AddressRecommend
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.addrbooks.data.AddressRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The consumer's address book (address_type 1 sender addresses, 2 receiver addresses). */
interface AddressApi {
    /** A page of the book whose fields contain the keyword (all of them for an empty keyword). */
    @GET("oms/customer/app/addrbook/list")
    fun getUserAddressList(
        @Query("pageNum")
        page: Int,
        @Query("address_type")
        addressType: Int,
        @Query("keyword")
        keyword: String
    ): Call<ResponseData<AddressPageData>>

    /** Adds an address, or changes the one named by the body's id (its defaults too). */
    @POST("oms/customer/app/addrbook")
    fun updateAddress(
        @Body
        body: AddressRequestBody
    ): Call<ResponseData<Any>>

    @DELETE("oms/customer/app/addrbook/{id}")
    fun deleteAddress(
        @Path("id")
        id: String
    ): Call<ResponseData<Any>>

    /** The zones that fit a typed address. */
    @POST("oms/customer/app/addrbook/recommend")
    fun addressRecommend(
        @Body
        body: AddressRecommendBody
    ): Call<ResponseData<AddressRecommend>>
}
