/*
 * Loads the parcels of one task and fills the task detail screen's list and price summary. load
 * builds a Retrofit client for ParcelAlterApi on each call, awaits getParcelList for taskId and
 * dismisses the given loading dialog. When the response code is 1, it updates fragment.mAdapter
 * and shows or hides the bottom summary. It must be called from a coroutine while the fragment's
 * view exists, because it uses requireView.
 */
package com.velmebex.express.record

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseListData
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import com.velmebex.widget.dialog.LoadingDialog
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import money.MoneyFormatter

internal class TaskListLoader(private val taskId: String, private val loadingDialog: LoadingDialog, private val fragment: CParcelTaskDetailFragment) {

    suspend fun load(){
        val create: Call<ResponseListData<OrderListData>> = Retrofit.Builder().client(HttpClientProvider.clientInstance)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build().create(ParcelAlterApi::class.java)
            .getParcelList(taskId)

        val results = try {
            create.awaitFlashResponse()
        } finally {
            // The loading dialog closes before the response code is checked, so it also closes
            // when the request is cancelled, the result is null or the code is not 1.
            loadingDialog.dismiss()
        }
        // A code other than 1, a null result or null data leaves the list and the summary
        // unchanged.
        results?.takeIf { it.code == 1 }?.data?.let {
            fragment.mAdapter.updateData(it)
            if (it.isNotEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_bottom_container).visibility= View.VISIBLE
                // Each parcel adds its estimate when that is positive, otherwise its stored total.
                // For example, estimates of 0 and 500 with stored totals of 300 and 400 give 300 +
                // 500 = 800.
                var total = 0L
                for (i in it) {
                    total += if (i.estimate_total_amount > 0) i.estimate_total_amount else i.store_total_amount
                }
                fragment.requireView().findViewById<TextView>(R.id.tv_price_tap).text = "RM"
                fragment.requireView().findViewById<TextView>(R.id.tv_price_all).text =  MoneyFormatter.getMoneyText(total).toString()
                // The parcel count is passed into the total_pieces string as text, so 3 parcels
                // pass "3".
                fragment.requireView().findViewById<TextView>(R.id.tv_sub_count).text =  fragment.getString(R.string.total_pieces).format(it.size.toString())
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_bottom_container).visibility= View.GONE
            }
        }
    }
}
