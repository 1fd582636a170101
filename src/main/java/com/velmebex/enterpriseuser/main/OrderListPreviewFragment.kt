/*
 * Shows a preview list of parcels being placed as orders, lets the user open any parcel for
 * editing, and keeps a summary line with the parcel count and the summed total amount. The parcel
 * list and two entry flags come from the fragment arguments, and the adapter then holds the
 * working list. Each edit, delete or back press writes the adapter's items back to the host
 * activity as its result under RETURN_PARCEL_KEY. When a rate-list body is also supplied, it is
 * posted through Retrofit while a progress dialog shows. Each outcome is turned into a
 * DoubleResult and then a SingleResult, with toasts for failures, and the summary is recomputed on
 * success.
 */
package com.velmebex.enterpriseuser.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.enterpriseuser.main.adapter.ParcelListAdapter
import com.velmebex.enterpriseuser.task.TaskService
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.BReceiverFillFragment
import com.velmebex.express.placeorder.NewRateOrderListBody
import com.velmebex.express.placeorder.PlaceOrder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.android.synthetic.main.fragment_list_parcel.*
import kotlinx.coroutines.suspendCancellableCoroutine
import org.jetbrains.anko.indeterminateProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.velmebex.express.utils.getMoneyText
import result.onResponse
import result.onSuccess

/**
 * Open so that subclasses can supply a different edit screen through getFillFragmentClass while
 * reusing the list, result and summary logic.
 */
open class OrderListPreviewFragment : BaseFragment() {
    /**
     * Replaced by the list passed in the arguments. Later edits and deletes act on mAdapter.items,
     * and those items are what get returned and summed.
     */
    protected var parcelArrayList: ArrayList<PlaceOrder> = ArrayList()

    val mAdapter = ParcelListAdapter()

    /**
     * These two flags are only read from the arguments and forwarded unchanged to each edit screen
     * the list opens.
     */
    protected var bulkyEnterEnabled = false
    protected var fruitEnterEnabled = false
    override fun getLayoutRes(): Int {
        return R.layout.fragment_list_parcel
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        // The back button in the title bar hands the current list to the activity before leaving,
        // so edits made here are not lost.
        titleListParcel.back.setOnClickListener {

            finishWithResult(it)

        }

        recyclerParcelList.adapter = mAdapter

        // If the arguments hold no list, the adapter is not filled here and the summary line is
        // not computed until a later edit or delete.
        arguments?.getSerializable("parcels_new")?.let {
            parcelArrayList = it as ArrayList<PlaceOrder>

            mAdapter.updateData(it as List<PlaceOrder>)
            setDisplayText(parcelArrayList)
        }
        // The Elvis fallback covers null arguments, and getBoolean already returns false for a
        // missing key, so an absent flag always means disabled.
        bulkyEnterEnabled = arguments?.getBoolean("bulky_enter_enabled") ?: false
        fruitEnterEnabled = arguments?.getBoolean("fruit_enter_enabled") ?: false

        (arguments?.getSerializable(RATE_LIST_KEY) as? NewRateOrderListBody)?.let {
            // The server call is made only when a rate-list body was passed in; otherwise the
            // screen works purely on the local list.
            requestRateOrderList(it)
        }

        mAdapter.setOnItemClickListener(object : ParcelListAdapter.OnItemClickListener {
            override fun onItemClick(item: PlaceOrder, view: View?, position: Int) {
                // The row position travels with the parcel so that onFragmentResult can put the
                // edited parcel back into the same slot.
                val startFragment = getFillFragmentClass()
                startFragment.arguments = Bundle().apply {
                    putInt("position", position)
                    putSerializable("place_order_data", item)
                    putBoolean("bulky_enter_enabled", bulkyEnterEnabled)
                    putBoolean("fruit_enter_enabled", fruitEnterEnabled)
                    putSerializable("Delivery_Data", item.mDeliverAddressData)
                }
                // The literal 160 must stay equal to REQUEST_CODE, because onFragmentResult
                // ignores results with any other request code.
                startForResult(startFragment, 160)
            }

            // After a row is deleted, the remaining items become the activity result and the
            // totals are recomputed, but the screen stays open.
            override fun onDelete() {
                Intent().also {
                    it.putExtra(RETURN_PARCEL_KEY, mAdapter.items)
                    this@OrderListPreviewFragment._mActivity.setResult(Activity.RESULT_OK, it)
                    setDisplayText(mAdapter.items)
                }
            }
        })

    }

    /**
     * Default edit screen. Override this to open a different fill fragment with the same argument
     * keys.
     */
    protected open fun getFillFragmentClass(): me.yokeyword.fragmentation.SupportFragment {
        return BReceiverFillFragment()
    }

    /**
     * The result is set before onBackPressed so that the caller receives the latest list when this
     * screen closes.
     */
    private fun finishWithResult(view: View) {

        Intent().also {
            it.putExtra(RETURN_PARCEL_KEY, mAdapter.items)
            this@OrderListPreviewFragment._mActivity.setResult(Activity.RESULT_OK, it)
            _mActivity.onBackPressed()
        }
    }

    private fun requestRateOrderList(rateOrderListBody: NewRateOrderListBody) {

        // Tied to the view's lifecycle scope, so the block waits until at least CREATED and is
        // cancelled with the lifecycle.
        lifecycleScope.launchWhenCreated {

            // The dialog is closed only through the onResponse hook at the end of this block.
            val dialog = requireActivity().indeterminateProgressDialog("", null, null)
            // A new Retrofit instance is built for each request, using the shared HTTP client and
            // the base URL current at that moment.
            val api = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build().create(TaskService::class.java)

            val call = api.newRateOrderList(rateOrderListBody)
            val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

            val doubleResult = try {
                // Turns the enqueue callback into a suspension. A non-2xx status or a null body
                // resumes with HttpException, and transport failures resume with their own
                // throwable.
                val responseData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                    call.enqueue(object : Callback<ResponseData<Any>> {
                        override fun onResponse(
                            call: Call<ResponseData<Any>>,
                            response: Response<ResponseData<Any>>
                        ) {
                            val body = response.body()
                            if (response.isSuccessful && body != null) {
                                continuation.resume(body)
                            } else {
                                continuation.resumeWithException(HttpException(response))
                            }
                        }

                        override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                            continuation.resumeWithException(t)
                        }
                    })
                }
                // a configured handler may react to the business code before the result is returned
                if (!specifiedCodeHandlers.isNullOrEmpty()) {
                    specifiedCodeHandlers.firstOrNull {
                        it.codeType == CodeType.BIZ && it.handleCode == responseData.code
                    }?.handle(responseData.code, responseData.message, responseData.data, call.request())
                }
                // Whatever a BIZ handler does, the response is still reported as Success here, and
                // the code check happens later.
                DoubleResult.Success(responseData.code, responseData.message, responseData.data)
            } catch (x: FlashErrorResponseX) {
                // Handlers only affect this branch when one of type NET matches the failure code.
                // Otherwise the failure passes through unchanged as Fail.
                if (specifiedCodeHandlers.isEmpty()) {
                    DoubleResult.Fail(x.code, x.message, x.data)
                } else {
                    val handler = specifiedCodeHandlers.firstOrNull {
                        it.codeType == CodeType.NET && it.handleCode == x.code
                    }
                    if (handler == null) {
                        DoubleResult.Fail(x.code, x.message, x.data)
                    } else {
                        // The raw error text is parsed again as ResponseData, and its data is
                        // round-tripped through JSON, so the handler receives plain Gson maps,
                        // lists or primitives.
                        val errorResponse: ResponseData<Any>? = Gson().fromJson(
                            x.oriString,
                            object : TypeToken<ResponseData<Any>>() {}.type
                        )
                        val errorData: Any? = Gson().fromJson(
                            Gson().toJson(errorResponse?.data),
                            object : TypeToken<Any>() {}.type
                        )
                        // The handler's answer selects the outcome: RETRY resends once, INTERCEPT
                        // fails quietly, and any other answer fails normally.
                        when (handler.handle(x.code, x.message, errorData, call.request())) {
                            HandleType.RETRY -> try {
                                // The request is cloned because a Retrofit Call can be enqueued
                                // only once. The retry is not passed to the handlers again, so its
                                // outcome is final.
                                val retryCall = call.clone()
                                val retryData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<Any>>,
                                            response: Response<ResponseData<Any>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (e: FlashErrorResponseX) {
                                DoubleResult.Fail(e.code, e.message, e.data)
                            } catch (e: IOException) {
                                DoubleResult.Error(e)
                            } catch (e: Throwable) {
                                DoubleResult.Error(e)
                            }
                            // Marking the failure as intercepted suppresses the failure toast
                            // below, because the handler has already dealt with it.
                            HandleType.INTERCEPT -> DoubleResult.Fail<Any>(x.code, x.message, x.data).also {
                                it.intercepted = true
                            }
                            else -> DoubleResult.Fail(x.code, x.message, x.data)
                        }
                    }
                }
            } catch (e: IOException) {
                // Any other failure, including the HttpException raised for bad HTTP responses,
                // becomes Error.
                DoubleResult.Error(e)
            } catch (e: Throwable) {
                DoubleResult.Error(e)
            }

            // Collapses the three outcomes into SingleResult. For example, a Success carrying code
            // 0 shows its message as a toast and becomes Fail.
            val singleResult = when (val result = doubleResult) {
                is DoubleResult.Success -> {
                    // the server reports success with code 1
                    if (result.code == 1) {
                        SingleResult.Success(result.code, result.message, result.data)
                    } else {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                        SingleResult.Fail(result.code, result.message, result.data)
                    }
                }
                is DoubleResult.Fail -> {
                    if (!result.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // The failure's data is dropped, and only the code, message and intercept flag
                    // are carried forward.
                    SingleResult.Fail<Any>(result.code, result.message, null).also { r ->
                        r.intercepted = result.intercepted
                    }
                }
                is DoubleResult.Error -> {
                    val exception = result.exception
                    // Connection-type failures show a generic unreachable-network message,
                    // cancellation is only logged, and any other error toasts its own message if
                    // it has one.
                    when (exception) {
                        is SocketException,
                        is UnknownHostException,
                        is ConnectException,
                        is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            Log.e(
                                "jobcancel",
                                "${call.request().url}" + " " + exception.message
                            )
                        }
                        else -> {
                            exception.message?.let { msg ->
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    msg,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                    SingleResult.Error(result.exception)
                }
            }
            // The progress dialog is closed in the onResponse hook. On success the summary is
            // rebuilt from the adapter's current items rather than from the server data.
            singleResult.onResponse {
                dialog.dismiss()
            }
                .onSuccess {
                    setDisplayText(mAdapter.items)
                }

        }
    }

    /**
     * Receives the edited parcel from the fill screen and writes it back at its original position.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            var position = 0
            // Missing result data ends the method early. A missing position defaults to 0, which
            // would overwrite the first row.
            val parcel: PlaceOrder = data?.run {
                position = data.getInt("position", 0)
                (data.getSerializable("place_order_data") as PlaceOrder)
            } ?: return
            mAdapter.items.also {
                // Removing and then inserting at the same index replaces the row in place and
                // keeps the order of the other parcels.
                it.removeAt(position)
                it.add(position, parcel)
                mAdapter.notifyDataSetChanged()
            }
            // The updated list is published as the activity result right away, so leaving by any
            // route still returns the edits.
            Intent().also {
                it.putExtra(RETURN_PARCEL_KEY, mAdapter.items)
                this@OrderListPreviewFragment._mActivity.setResult(Activity.RESULT_OK, it)
                setDisplayText(mAdapter.items)
            }
        }
    }

    /**
     * Builds the summary text as the total label, the parcel count, the unit, the fee label and
     * the formatted total amount, with the amount shown in the highlight color.
     */
    fun setDisplayText(arrayList: ArrayList<PlaceOrder>) {
        var totalCodAmount = 0L
        for (order in arrayList){
            // Orders with a null or empty amount list add nothing. For example, amounts of 1500
            // and 2500 plus one order without amounts give a total of 4000 and a count of 3.
            val orderAmountList = order.order_amounts
            if (orderAmountList != null && orderAmountList.isNotEmpty()){
                val filter =orderAmountList.filter { i -> i.item.equals("TOTAL_AMOUNT") }
                // Only the first TOTAL_AMOUNT entry of each order is added, so any duplicate
                // entries are ignored.
                filter.firstOrNull()?.let { totalCodAmount += it.amount }
            }
        }
        val parcelNumber = arrayList.size.toString()
        val codAmount = getMoneyText(totalCodAmount)
        val display = tvDetial
        with(SpannableString(resources.getString(R.string.total) + " " + parcelNumber + " " +

                resources.getString(R.string.parcelUnit )+ "   "

                +getString( R.string.totalFee)
                + " " + codAmount)) {
            // The amount is the last part of the string, so the colored span starts at the total
            // length minus the amount text's length and runs to the end.
            val start = length - codAmount.length
            val end = length
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_fe00)),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            display.text = this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Request code for the edit screen. It has to match the literal passed to startForResult.
         */
        const val REQUEST_CODE = 160
        /**
         * Extra key under which the whole edited parcel list is returned to the host activity.
         */
        const val RETURN_PARCEL_KEY = "key_return_parcel_data"
        /**
         * Argument key for the optional body that triggers the rate-list request.
         */
        const val RATE_LIST_KEY ="key_rate_list_data"
    }

}
