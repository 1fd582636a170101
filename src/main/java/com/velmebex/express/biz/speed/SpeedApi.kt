package com.velmebex.express.biz.speed

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The speed (express) service. */
interface SpeedApi {
    /** The order cut-off and promised arrival of the speed service on a route. */
    @POST("oms/customer/app/speed/sla_info_area")
    fun slaInfoArea(@Body body: SpeedSLAInfoAreaBody): Call<ResponseData<SpeedSLAInfoAreaData>>

    /** The promotions on offer for a parcel (speed, declare_insure ...). */
    @GET("oms/customer/app/speed/promotion_doc")
    fun promotionDoc(): Call<ResponseData<ServicePromotionData>>
}
