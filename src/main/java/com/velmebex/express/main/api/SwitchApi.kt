package com.velmebex.express.main.api

import com.velmebex.core.net.ResponseData
import com.velmebex.express.main.data.UnpaidData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST

/** The signed-in user's feature switches and the withdrawal of the privacy consents. */
interface SwitchApi {

    /** Which features the signed-in user sees (invoices, coupons, receipts, delivery services). */
    @GET("config/hide_cfg")
    fun hideCfg(): Call<ResponseData<SwitchCfgData>>

    /** Withdraws the user's consent to the service, base and privacy information agreements; answers the agreements kept. */
    @POST("oms/customer/app/agreement/disagree")
    fun disAgreeAgreement(): Call<ResponseData<List<String>>>

    /** The signed-in user's unpaid COD bills. */
    @GET("oms/customer/app/cod/unpaid_bill")
    fun unpaid(): Call<ResponseData<UnpaidData>>
}
