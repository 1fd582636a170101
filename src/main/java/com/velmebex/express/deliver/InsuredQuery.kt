package com.velmebex.express.deliver

import android.app.ProgressDialog
import android.widget.TextView
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.rate.RateService
import com.velmebex.express.rate.data.InsureRequestBody
import com.velmebex.widget.tabview.DisplayTabView
import money.MoneyFormatter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Asks the insurance fee of the declared value [price] (cents) and keeps it on the fragment: the fee
 * becomes the amount returned on confirm and shows in the price row. A refused or failed request is
 * toasted by awaitFlashResponse and leaves the amount at 0. The progress [dialog] is closed either way.
 */
suspend fun queryInsureRun(price: Double, dialog: ProgressDialog, fragment: InsuredFragment) {
    try {
        val response = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(RateService::class.java)
            .calculateInsure(InsureRequestBody(price.toLong()))
            .awaitFlashResponse()
        val data = response?.data
        if (response != null && response.code == 1 && data != null) {
            fragment.mInsureAmount = data.insure_amount.toDouble()
            fragment.view?.findViewById<DisplayTabView>(R.id.insurePrice)?.tvMiddle?.text =
                "RM" + MoneyFormatter.getMoneyText(data.insure_amount)
        }
    } finally {
        dialog.dismiss()
    }
}
