package com.velmebex.express.parcel

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.CodeHandler as SpecifiedCodeHandler
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.record.data.ParcelInfoData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.suspendCancellableCoroutine

import retrofit2.Retrofit

class ParcelDataSource {

    private val retrofit: Retrofit

    /**
     * 运单信息
     */
    suspend fun parcelDetail(
        body: ParcelDetailBody
    ): SingleResult<ParcelInfoData> {
        var data: DoubleResult<ParcelInfoData>
        var error: FlashErrorResponseX? = null
        val call = retrofit.create(ParcelApi::class.java).parcelDetail(body)
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        try {
            // The call stays suspended until the callback resumes it, and cancelling the coroutine
            // ends the wait.
            val responseData: ResponseData<ParcelInfoData> = suspendCancellableCoroutine { continuation ->
                call.enqueue(ResponseCallback(continuation))
            }
            // Every response whose code matches a BIZ handler is passed to it, including success
            // codes.
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                val specifiedCodeHandler: SpecifiedCodeHandler? = specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == responseData.getCode() }
                // A business-code handler is only notified; the response is returned as it came.
                specifiedCodeHandler?.handle(
                    responseData.getCode(),
                    responseData.getMessage(),
                    responseData.getData(),
                    call.request()
                )
            }
            data = DoubleResult.Success(responseData.getCode(), responseData.getMessage(), responseData.getData())
        } catch (e: FlashErrorResponseX) {
            data = DoubleResult.Fail(e.code, e.message, e.data)
            error = e
        } catch (e: IOException) {
            data = DoubleResult.Error(e)
        } catch (e: Throwable) {
            data = DoubleResult.Error(e)
        }
        // Only a FlashErrorResponseX sets error, so only those failures reach a NET-type handler
        // matching error.code. Without a match the result is a plain Fail.
        if (error != null) {
            val specifiedCodeHandler: SpecifiedCodeHandler? = specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
            if (specifiedCodeHandler == null) {
                data = DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                // The raw error body is parsed again so the handler gets its data field as a
                // generic Gson value. If the parse yields null, extraData is null.
                val responseData = Gson().fromJson<ResponseData<Any>>(
                    error.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                val extraData =
                    Gson().fromJson<Any>(Gson().toJson(responseData?.data), object : TypeToken<Any>() {}.type)
                when (specifiedCodeHandler.handle(error.code, error.message, extraData, call.request())) {
                    HandleType.RETRY -> {
                        try {
                            // A Retrofit Call can only be enqueued once, so the retry runs on a
                            // clone. Its failure is caught here and becomes the final result, so
                            // there is at most one retry.
                            val newCall = call.clone()
                            val headers = call.request().headers
                            for (i in 0 until headers.size) {
                                newCall.request().headers
                                    .add(headers.name(i), headers.value(i))
                            }
                            val retryResponseData: ResponseData<ParcelInfoData> =
                                suspendCancellableCoroutine { continuation ->
                                    newCall.enqueue(RetryCallback(continuation))
                                }
                            data = DoubleResult.Success(retryResponseData.getCode(), retryResponseData.getMessage(), retryResponseData.getData())
                        } catch (e: FlashErrorResponseX) {
                            data = DoubleResult.Fail(e.code, e.message, e.data)
                        } catch (e: IOException) {
                            data = DoubleResult.Error(e)
                        } catch (e: Throwable) {
                            data = DoubleResult.Error(e)
                        }
                    }
                    // The intercepted flag suppresses the toast below and is carried over to the
                    // SingleResult.
                    HandleType.INTERCEPT -> data = DoubleResult.Fail<ParcelInfoData>(error.code, error.message, error.data).also { it.intercepted = true }
                    HandleType.NORMAL -> data = DoubleResult.Fail(error.code, error.message, error.data)
                    else -> data = DoubleResult.Fail(error.code, error.message, error.data)
                }
            }
        }
        return when (data) {
            is DoubleResult.Success -> {
                // A transport success still counts as a failure unless the business code is 1. Any
                // other code shows its message and returns Fail with the data kept.
                if (data.code == 1) {
                    SingleResult.Success(data.code, data.message, data.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        data.message, Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(data.code, data.message, data.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!data.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        data.message, Toast.LENGTH_LONG
                    ).show()
                }
                // A failed result never carries a data payload.
                SingleResult.Fail<ParcelInfoData>(data.code, data.message, null).also { it.intercepted = data.intercepted }
            }
            is DoubleResult.Error -> {
                // Connectivity errors show a generic network message. Cancellation is only logged,
                // so no toast appears once the caller's scope ends. Other errors show a toast only
                // when they have a message.
                when (val exception = data.exception) {
                    is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(
                                R.string.network_is_unreachable, 1
                            ), Toast.LENGTH_LONG
                        ).show()
                    }
                    is CancellationException -> {
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    }
                    else -> {
                        exception.message?.let { message ->
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                message, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                SingleResult.Error(data.exception)
            }
        }
    }

}
