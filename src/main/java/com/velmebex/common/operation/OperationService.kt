package com.velmebex.common.operation

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Operations on one parcel, by its number (pno). */
interface OperationService {
    /** Urges the delivery of the parcel; the answer carries the text shown to the user. */
    @POST("oms/customer/app/parcel/{pno}/reminder")
    fun reminder(
        @Path("pno")
        pno: String?,
        @Body
        body: ReminderBody
    ): Call<ResponseData<ReminderData>>

    /** Moves the parcel's delivery to another day. */
    @POST("oms/customer/app/parcel/{pno}/delivery_time")
    fun revisionTime(
        @Path("pno")
        pno: String?,
        @Body
        body: RevisionTimeBody
    ): Call<ResponseData<Any>>
}
