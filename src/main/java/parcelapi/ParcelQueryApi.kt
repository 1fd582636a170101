/*
 * Retrofit endpoints for parcel look-ups. Each method returns an unstarted Call whose body is
 * wrapped in ResponseData, and the caller executes or enqueues it.
 */
package parcelapi

import com.velmebex.core.net.ResponseData
import com.velmebex.express.parcel.query.api.InquireReturnData
import com.velmebex.express.parcel.query.api.ParcelQueryBody
import com.velmebex.express.parcel.query.api.QueryPhoneDetail
import com.velmebex.express.parcel.query.api.QuerySaveCustomerInquiryBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The parcel route service of ParcelQueryRepositoryImpl. */
interface ParcelQueryApi {
    /**
     * The parcel number fills the {pno} path segment, which Retrofit URL-encodes by default.
     */
    @GET("oms/customer/app/parcel/{pno}/phones")
    fun phoneDetail(@Path("pno") pno: String): Call<ResponseData<QueryPhoneDetail>>

    /**
     * The body is serialized by whatever converter the Retrofit instance was built with; the
     * result is a list of route entries.
     */
    @POST("oms/customer/app/parcel/routes")
    fun inquireRouteInfo(@Body body: ParcelQueryBody): Call<ResponseData<List<InquireReturnData>>>

    @POST("oms/customer/app/parcel/inquiry")
    fun saveCustomerInquiry(@Body body: QuerySaveCustomerInquiryBody): Call<ResponseData<Any>>
}
