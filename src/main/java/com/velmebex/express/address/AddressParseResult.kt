/*
 * Looks up address-table matches for a postal or district code and hands the chosen match to a
 * callback, and separately reports a parsed address to a logging service and returns its report
 * id. queryAddressItem runs the lookup off the main thread, then either passes a single match
 * straight on or shows a picker. uploadAddress sends its request through awaitResponseData, which
 * turns non-2xx replies into FlashErrorResponseX. It then lets configured code handlers act: BIZ
 * handlers on a reply, NET handlers on an error, and a NET handler may trigger one retry. The
 * outcome is folded into a DoubleResult and then a SingleResult, with toasts along the way.
 */
package com.velmebex.express.address

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.configuration.data.BatchUserData
import com.velmebex.express.my.R
import com.velmebex.express.printer.log.LogService
import com.velmebex.express.printer.log.ReportAddressBody
import com.velmebex.express.printer.log.ReportAddressData
import com.velmebex.express.printer.log.ReportIdCache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.selector
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ReportIdCache.report_id is written only once a match is settled, so the cache always holds the
 * id of the report that led to the last chosen address.
 */
fun queryAddressItem(
    activity: Activity,
    fragment: Fragment,
    postalCode: String,
    districtCode: String,
    batchUserData: BatchUserData,
    sourceText: String = "",
    invalidAddressZone: ((String) -> Unit)?,
    reportId: String,
    resultAction: ((BatchUserData, AddressTableItem, Int) -> Unit)?
) {
    // Input is rejected only when both codes are unusable: postal "" with district "1234" is
    // invalid, but postal "" with district "12345" goes on to the lookup.
    if (TextUtils.isEmpty(postalCode) && districtCode.length < 5) {
        invalidAddressZone?.invoke(sourceText)
        return
    }

    // The progress dialog is shown before the coroutine starts, so it is visible while the block
    // waits for the lifecycle and while the lookup runs.
    val dialog = fragment.requireActivity().indeterminateProgressDialog("")

    // The block runs once the fragment's lifecycle is at least CREATED and is suspended while it
    // is below that state.
    fragment.lifecycleScope.launchWhenCreated {
        // Adding Dispatchers.Default to the current context keeps the lookup in this coroutine's
        // Job while moving it off the main thread. Cancelling the fragment's scope therefore
        // cancels the lookup too.
        val result = withContext(coroutineContext + Dispatchers.Default) {
            return@withContext addressTableItems(postalCode, districtCode)
        }

        dialog.dismiss()

        // A null result and an empty result are handled alike: the caller gets back its original
        // sourceText as an invalid zone.
        if (result==null || result.isEmpty()) {
            invalidAddressZone?.invoke(sourceText)
            return@launchWhenCreated
        }

        // A single match skips the picker. Only this path sets administrative_division_from before
        // the callback.
        if (result.size == 1) {
            ReportIdCache.report_id = reportId
            batchUserData.administrative_division_from = 1
            resultAction?.invoke(batchUserData, result[0], 1)
            return@launchWhenCreated
        }

        // the postal code is shown only when every match shares it
        var code = if (!TextUtils.isEmpty(postalCode) && result.all { it.postal_code == postalCode}) {
            postalCode
        } else {
            districtCode
        }

        // With code "518000", the title becomes "518000" in quotes followed by the selectRegion
        // string.
        val title  = "\"" + code + '"' + activity.resources.getString(R.string.selectRegion)

        // Rows are built in the same order as result, so the index the selector returns maps
        // straight back into result.
        val contents = result.map {
            "${it.district_name}\t${it.city_name}\t${it.province_name}\t${it.postal_code}"
        }

        // several regions match, let the user pick one
        fragment.requireActivity().selector(title, contents) { _, index ->
            ReportIdCache.report_id = reportId
            val selectedItem = result[index]
            dialog.dismiss()
            resultAction?.invoke(batchUserData, selectedItem, 1)
        }
    }
}

/**
 * Returns a report_id only when the request succeeds and the server's business code is 1. Every
 * other outcome returns null after a toast or a log line.
 */
suspend fun uploadAddress(
    text: String,
    name: String,
    phone: String,
    detailAddress: String,
    postcode: String,
    addressCode: String,
    isSuccess: Boolean,
    aiParse: Boolean = false
): String? {
    // Each level is a prefix of addressCode. For "1101020304", prov is "1101", city is "110102"
    // and dist is "11010203". A code of length 5 fills only prov.
    val prov_id = if (addressCode.length >= 4) addressCode.substring(0, 4) else null
    val city_id = if (addressCode.length >= 6) addressCode.substring(0, 6) else null
    val dist_id = if (addressCode.length >= 8) addressCode.substring(0, 8) else null

    // A new Retrofit instance is built on every call, using the shared HTTP client and the base
    // URL from fetchCallUrl.
    val logService =
        Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build().create(LogService::class.java)
    val call = logService.reportAddress(
        ReportAddressBody(
            text,
            name,
            phone,
            prov_id,
            city_id,
            dist_id,
            postcode,
            detailAddress,
            isSuccess,
            ai_parse = aiParse
        )
    )
    // The handler list is read once and serves both the BIZ lookup after a reply and the NET
    // lookup after an error.
    val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
    val dre = try {
        val data = call.awaitResponseData<ReportAddressData>()
        // code message data
        specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
            ?.handle(data.code, data.message, data.data, call.request())
        // The BIZ handler's return value is ignored, so any reply becomes Success here. Its
        // business code is judged later, at the Success branch.
        DoubleResult.Success(data.code, data.message, data.data)
    } catch (error: FlashErrorResponseX) {
        // Only the first handler registered for this error code is consulted. With no handler, the
        // error becomes a plain Fail.
        val handler = specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
        if (handler == null) {
            DoubleResult.Fail(error.code, error.message, error.data)
        } else {
            // The raw error body kept by awaitResponseData is parsed again. Its data is
            // round-tripped through JSON into a generic Gson value before it goes to the handler.
            val responseData: ResponseData<*>? =
                Gson().fromJson(error.oriString, object : TypeToken<ResponseData<out Any>>() {}.type)
            val errorData: Any? =
                Gson().fromJson(Gson().toJson(responseData?.data), object : TypeToken<Any>() {}.type)
            when (handler.handle(error.code, error.message, errorData, call.request())) {
                HandleType.RETRY -> {
                    try {
                        // send the request again (the clone carries the original headers)
                        val retryCall = call.clone()
                        // The retry happens once. A failure of the retry is not passed to the
                        // handlers again.
                        val retryData = retryCall.awaitResponseData<ReportAddressData>()
                        DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                    } catch (retryError: FlashErrorResponseX) {
                        DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                    } catch (e: IOException) {
                        DoubleResult.Error(e)
                    } catch (e: Throwable) {
                        DoubleResult.Error(e)
                    }
                }

                // The intercepted flag later suppresses the failure toast.
                HandleType.INTERCEPT -> DoubleResult.Fail<ReportAddressData>(error.code, error.message, error.data).apply {
                    intercepted = true
                }

                else -> DoubleResult.Fail(error.code, error.message, error.data)
            }
        }
    } catch (e: IOException) {
        DoubleResult.Error(e)
    } catch (e: Throwable) {
        DoubleResult.Error(e)
    }


    // Each DoubleResult variant is mapped to a SingleResult, and the user is told of any failure
    // along the way.
    val result = when (dre) {
        is DoubleResult.Success -> {
            // 1 is the only business code treated as success. Any other code shows the server
            // message and becomes Fail with its data kept.
            if (dre.code == 1)
                SingleResult.Success(dre.code, dre.message, dre.data)
            else {
                Toast.makeText(ExpressApplication.instance().applicationContext, dre.message, Toast.LENGTH_LONG).show()
                SingleResult.Fail(dre.code, dre.message, dre.data)
            }
        }

        is DoubleResult.Fail -> {
            if (!dre.intercepted)
                Toast.makeText(ExpressApplication.instance().applicationContext, dre.message, Toast.LENGTH_LONG).show()
            // Fail drops the error data and carries the intercepted flag forward.
            SingleResult.Fail<ReportAddressData>(
                dre.code,
                dre.message,
                null
            ).apply {
                this.intercepted = dre.intercepted
            }
        }

        is DoubleResult.Error -> {
            // Connection and timeout errors show a generic unreachable message, cancellation is
            // only logged, and anything else shows its own message if it has one.
            when (val exception = dre.exception) {
                is SocketException,
                is UnknownHostException,
                is ConnectException,
                is SocketTimeoutException, is TimeoutException -> {
                    ExpressApplication.instance().applicationContext.apply {
                        Toast.makeText(
                            this,
                            this.getString(ResourceIds.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                is CancellationException -> {
                    Log.e("jobcancel", call.request().url.toString() + " " + exception.message)
                }

                else -> {
                    exception.message?.let {
                        Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                    }
                }
            }
            SingleResult.Error(dre.exception)
        }
    }

    // data is cast to ReportAddressData because only a Success with code 1 reaches this branch.
    return if (result is SingleResult.Success) {
        (result.data as ReportAddressData).report_id
    } else {
        null
    }

}

// Awaits the call; a non-successful response is turned into a FlashErrorResponseX built from its error body.
private suspend inline fun <reified T> Call<ResponseData<T>>.awaitResponseData(): ResponseData<T> =
    suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback<ResponseData<T>> {
            // Transport failures are passed on as they are and land in uploadAddress's IOException
            // or Throwable branch.
            override fun onFailure(call: Call<ResponseData<T>>, throwable: Throwable) {
                continuation.resumeWithException(throwable)
            }

            override fun onResponse(call: Call<ResponseData<T>>, response: Response<ResponseData<T>>) {
                if (response.isSuccessful) {
                    // A 2xx reply with no body resumes with a NullPointerException, which
                    // uploadAddress turns into DoubleResult.Error.
                    response.body()?.let { continuation.resume(it) } ?: continuation.resumeWithException(NullPointerException("Response's body is null!"))
                } else {
                    try {
                        // If the reified TypeToken cannot be built, the error body is parsed with
                        // Any as the data type.
                        val type = try {
                            object : TypeToken<ResponseData<T>>() {}.type
                        } catch (e: Throwable) {
                            object : TypeToken<ResponseData<Any>>() {}.type
                        }
                        // The error body is read once, and the same string is kept in oriString so
                        // that NET handlers can re-parse it.
                        val errorString = response.errorBody()?.string()
                        val errorData: ResponseData<*> = Gson().fromJson(errorString, type)
                        continuation.resumeWithException(
                            FlashErrorResponseX(errorData.code, errorData.message, errorData.data).apply {
                                oriString = errorString
                            }
                        )
                    } catch (e: Throwable) {
                        // Any exception from reading or parsing the error body reaches the caller
                        // instead of a FlashErrorResponseX.
                        continuation.resumeWithException(e)
                    }
                }
            }
        })
    }
