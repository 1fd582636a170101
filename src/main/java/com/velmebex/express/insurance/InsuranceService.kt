package com.velmebex.express.insurance

import com.velmebex.core.net.ResponseData
import com.velmebex.express.insurance.data.BeneficiaryBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface InsuranceService {
    /** Names the signed-in user's insurance beneficiary; the answer is the beneficiary kept. */
    @POST("oms/customer/app/insurance/beneficiary")
    fun addBeneficiary(
        @Body
        body: BeneficiaryBody
    ): Call<ResponseData<BeneficiaryBody>>
}
