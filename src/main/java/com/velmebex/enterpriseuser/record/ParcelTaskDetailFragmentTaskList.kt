/*
 * Extension on ParcelTaskDetailFragment that fetches a task's parcel list over Retrofit, closes
 * the loading dialog and fills the adapter and bottom summary bar from the result. The caller
 * shows the dialog beforehand; a null response or one whose code is not 1 leaves the list and the
 * bar as they were.
 */
package com.velmebex.enterpriseuser.record

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.my.R
import com.velmebex.express.record.ParcelAlterApi
import com.velmebex.widget.dialog.LoadingDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import money.MoneyFormatter
import com.velmebex.express.my.R.id as ViewIds

internal suspend fun ParcelTaskDetailFragment.loadTaskList(taskId: String, loadingDialog: LoadingDialog) {
    val retrofit = Retrofit.Builder()
        .client(HttpClientProvider.clientInstance)
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
    val call = retrofit.create(ParcelAlterApi::class.java)
        .getParcelList(taskId)
    val respose = call.awaitFlashResponse()
    // Dismissed before the code is checked, so the dialog closes whenever the await returns, even
    // for a failed or null response.
    loadingDialog.dismiss()
    // only a response with code 1 counts as success
    val taskList = respose?.takeIf { it.code == 1 }?.data
    if (taskList != null) {
        mAdapter.updateData(taskList)
        if (taskList.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_bottom_container).visibility = View.VISIBLE
            // Each entry adds estimate_total_amount when it is positive, otherwise
            // store_total_amount; e.g. (estimate 500, store 200) and (estimate 0, store 300) sum
            // to 500 + 300 = 800.
            val taskAmount =  taskList.fold(0L) { acc, e -> acc + if (e.estimate_total_amount > 0L) e.estimate_total_amount else e.store_total_amount }
            requireView().findViewById<TextView>(ViewIds.tv_price_tap).text = "RM"
            requireView().findViewById<TextView>(ViewIds.tv_price_all).text =
                MoneyFormatter.getMoneyText(taskAmount).toString()
            requireView().findViewById<TextView>(ViewIds.tv_sub_count).text =
                String.format(getString(R.string.total_pieces), taskList.size.toString())
        }else{
            // A successful but empty list hides the summary bar.
            requireView().findViewById<LinearLayout>(ViewIds.ll_bottom_container).visibility = View.GONE
        }
    }
}
