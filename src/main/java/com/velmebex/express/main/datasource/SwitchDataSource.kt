package com.velmebex.express.main.datasource

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.main.api.SwitchApi
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.main.data.UnpaidData
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import retrofit2.Retrofit
import javax.inject.Inject

/** The feature switches come from the user's API, the consent withdrawal from the gateway. */
class SwitchDataSource @Inject constructor(
    @AutoUserRetrofit private val autoRetrofit: Retrofit,
    @FlashGetWayRetrofit private val gatewayRetrofit: Retrofit
) {

    /** No toast: a screen without the switches keeps its defaults. */
    suspend fun hideCfg(): SingleResult<SwitchCfgData> =
        autoRetrofit.create(SwitchApi::class.java).hideCfg().singleResult(toastFail = false, toastError = false)

    suspend fun disAgreeAgreement(): SingleResult<List<String>> =
        gatewayRetrofit.create(SwitchApi::class.java).disAgreeAgreement().singleResult()

    suspend fun unpaid(): SingleResult<UnpaidData> =
        autoRetrofit.create(SwitchApi::class.java).unpaid().singleResult()
}
