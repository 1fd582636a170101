package com.velmebex.enterpriseuser.record

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.record.ProcessingResultsAlert
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.operation.ProcessingStatusDialog
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

/** The record service over the call URL, built as the parcel lists build it for preParcel. */
private fun recordService(): RecordService = Retrofit.Builder()
    .client(HttpClientProvider.getClientInstance())
    .addConverterFactory(GsonConverterFactory.create())
    .baseUrl(AppUrls.fetchCallUrl())
    .build()
    .create(RecordService::class.java)

/**
 * "Get payment" on a signed parcel: the ways its exception can be handled open in the processing
 * dialog. Choosing a way reports it; the special way ("9999", offered once a way was chosen) shows
 * the processing result through showResults. A refusal is toasted with the server's message.
 */
suspend fun checkParcelException(data: OrderListData, fragment: Fragment, showResults: (String) -> Unit) {
    val res = recordService().getParcelException(data.pno).awaitFlashResponse() ?: return
    if (res.code != 1) {
        fragment.userToast(res.message)
        return
    }
    val ways = res.data
    if (ways.isNullOrEmpty()) return
    ProcessingStatusDialog(fragment.requireActivity(), orderListData = data, dataParams = ways,
        listener = object : ProcessingStatusDialog.OnOperationListener {
            override fun operation(item: ProcessingStatus, isSpecial: Boolean) {
                if (isSpecial) {
                    showResults(data.pno)
                } else {
                    fragment.lifecycleScope.launchWhenCreated {
                        reportParcelException(data.pno, item, fragment)
                    }
                }
            }
        })
}

/** Reports the chosen way; success tells the sender the platform will process it. */
suspend fun reportParcelException(pno: String, way: ProcessingStatus, fragment: Fragment) {
    val res = recordService().reportParcelException(pno, ParcelExceptionBody(way.code)).awaitFlashResponse() ?: return
    if (res.code == 1) {
        fragment.userToast(fragment.getString(R.string.platform_processing_success))
    } else {
        fragment.userToast(res.message)
    }
}

/** The processing result of the parcel's exception, in an alert with one confirm button. */
suspend fun showProcessingResults(pno: String, fragment: Fragment) {
    val res = recordService().getProcessingResults(pno).awaitFlashResponse() ?: return
    if (res.code == 1 && res.data != null) {
        fragment.requireActivity().alert(res.data.message, null, ProcessingResultsAlert).show()
    } else {
        fragment.userToast(res.message)
    }
}
