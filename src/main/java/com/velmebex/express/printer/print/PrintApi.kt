package com.velmebex.express.printer.print

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Reports of the label printers the app printed on. */
interface PrintApi {
    @POST("oms/customer/app/printer/report")
    fun printReport(@Body body: PrintReportData): Call<ResponseData<Any>>
}
