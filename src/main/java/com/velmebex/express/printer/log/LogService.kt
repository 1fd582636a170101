package com.velmebex.express.printer.log

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Reports of the address texts the app parsed. */
interface LogService {
    /** Reports one parse (the text and what was read from it); the answer carries its report id. */
    @POST("oms/customer/app/address/parse/report")
    fun reportAddress(@Body body: ReportAddressBody): Call<ResponseData<ReportAddressData>>
}

/**
 * A parsed address text: the text, the name, phone, province/city/district ids, postal code and
 * detail address read from it, whether the parse succeeded and whether the AI parser did it.
 */
data class ReportAddressBody(
    val text: String,
    val name: String,
    val phone: String,
    val prov_id: String?,
    val city_id: String?,
    val dist_id: String?,
    val postcode: String,
    val detail_address: String,
    val is_success: Boolean,
    val ai_parse: Boolean = false
)

/** The id of a reported parse. */
data class ReportAddressData(val report_id: String?)
