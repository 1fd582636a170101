package com.velmebex.express.freight

import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.rate.RateService
import com.velmebex.express.rate.data.InsurePriceData
import com.velmebex.express.rate.data.InsureRequestBody
import kotlinx.coroutines.CoroutineScope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The price request for the declared value the dialog holds: the quote goes to [onPrice] with the
 * answer's code and message; a refused or failed request is toasted by awaitFlashResponse and
 * changes nothing.
 */
fun InsuranceDialog.insureCoroutine(onPrice: (Int, String, InsurePriceData) -> Unit): suspend CoroutineScope.() -> Unit = {
    val declaredValue = mDeclaredValue
    if (declaredValue != null) {
        val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(RateService::class.java)
            .calculateInsure(InsureRequestBody(declaredValue.toLong()))
            .awaitFlashResponse()
        val price = response?.data
        if (response != null && response.code == 1 && price != null) {
            onPrice(response.code, response.message ?: "", price)
        }
    }
}
