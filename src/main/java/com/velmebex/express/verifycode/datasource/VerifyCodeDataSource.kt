/*
 * Fetches image and SMS verification codes through Retrofit and turns each reply into a
 * SingleResult, showing toasts as a side effect. Both methods follow the same path: build the
 * call, suspend on its callback, then consult the handlers from the app config, BIZ ones on a
 * normal reply and NET ones when a FlashErrorResponseX is caught. The handler outcome can retry
 * the call once or mark the failure as intercepted. A first DoubleResult is then folded into a
 * SingleResult, where only code 1 counts as success and every non-intercepted failure or error
 * shows a long toast.
 */
package com.velmebex.express.verifycode.datasource

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R.string as StringIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.login.data.ImageRequestBody
import com.velmebex.express.login.data.SmsRequestBody
import com.velmebex.express.network.qualifiers.UserRetrofit
import com.velmebex.express.verifycode.api.ImageCodeData
import com.velmebex.express.verifycode.api.SmsCodeData
import com.velmebex.express.verifycode.api.VerifyCodeApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Stateless apart from the injected Retrofit instance, so each call builds its own API proxy and
 * Call and shares nothing between calls.
 */
class VerifyCodeDataSource @Inject constructor(@UserRetrofit private val retrofit: Retrofit) {

    /**
     * Requests an image code for the mobile number and must run in a coroutine; the result is
     * Success only when the server code equals 1, and on failure the caller has already seen a
     * toast unless a handler intercepted it.
     */
    suspend fun getImageCode(mobile: String): SingleResult<ImageCodeData> {
        val api = retrofit.create(VerifyCodeApi::class.java)
        // The same call object is later passed to handlers via request() and used for the cancel
        // log, so it must stay the original call even after a retry.
        val call = api.getImageCode(ImageRequestBody(mobile))
        // Handlers are read fresh on every request, so config changes take effect on the next
        // call.
        val codeHandler = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val needToast = true
        // Worked example: a reply with code 1 becomes SingleResult.Success; a reply with code 0
        // still reaches DoubleResult.Success here but ends as SingleResult.Fail with a toast of
        // its message.
        val specifiedCodeForShowToastSuccess = 1
        val result: DoubleResult<ImageCodeData> = try {
            // Bridges the async callback to a suspension; if the coroutine is cancelled, the hook
            // cancels the HTTP call so its callback does not resume a dead continuation.
            val value = suspendCancellableCoroutine<ResponseData<ImageCodeData>> { continuation ->
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback<ResponseData<ImageCodeData>> {
                    override fun onResponse(call: Call<ResponseData<ImageCodeData>>, response: Response<ResponseData<ImageCodeData>>) {
                        val body = response.body()
                        // A non-2xx status or an empty body becomes an HttpException, which falls
                        // through to the Throwable catch and ends as DoubleResult.Error rather
                        // than Fail.
                        if (response.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ImageCodeData>>, t: Throwable) {
                        // Any failure reported by the call is rethrown at the suspension point; a
                        // FlashErrorResponseX takes the handler branch below, everything else
                        // becomes Error.
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes may have a registered handler; its outcome does not change the result
            if (!codeHandler.isNullOrEmpty()) {
                codeHandler.find {
                    it.codeType == CodeType.BIZ && it.handleCode == value.code
                }?.handle(value.code, value.message, value.data, call.request())
            }
            // Success here means only that a body arrived; whether the business code is acceptable
            // is decided in the final when.
            DoubleResult.Success(value.code, value.message, value.data)
        } catch (e: FlashErrorResponseX) {
            if (codeHandler.isEmpty()) {
                // The safe cast yields null when the exception's data is not ImageCodeData, so
                // Fail may carry no data.
                DoubleResult.Fail(e.code, e.message, e.data as? ImageCodeData)
            } else {
                val handler = codeHandler.find {
                    // Only NET handlers whose handleCode equals the error code apply; the first
                    // match in list order wins.
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? ImageCodeData)
                } else {
                    val gson = Gson()
                    // The raw response text is parsed as a ResponseData, and its data part is
                    // serialized and parsed again to get a typed ImageCodeData; if the text has no
                    // data field, toJson gives "null" and the handler receives null.
                    val resX = gson.fromJson<ResponseData<ImageCodeData>?>(e.oriString, object : TypeToken<ResponseData<ImageCodeData>>() {}.type)
                    val json = gson.toJson(resX?.data)
                    val data = gson.fromJson<ImageCodeData>(json, object : TypeToken<ImageCodeData>() {}.type)
                    // The handler's return value picks the outcome: RETRY resends, INTERCEPT
                    // silences the toast, and any other value is an ordinary Fail.
                    when (handler.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            // Retry once with a clone of the call carrying the original headers
                            try {
                                // Retrofit calls run only once, so the retry has to go through a
                                // clone of the original call.
                                val cloneCall = call.clone()
                                for ((name, headerValue) in call.request().headers) {
                                    cloneCall.request().headers.newBuilder().add(name, headerValue)
                                }
                                // The retry gets one attempt; its reply is not checked against the
                                // handlers again, and a second error code cannot trigger another
                                // retry.
                                val retryValue = suspendCancellableCoroutine<ResponseData<ImageCodeData>> { continuation ->
                                    cloneCall.enqueue(object : Callback<ResponseData<ImageCodeData>> {
                                        override fun onResponse(call: Call<ResponseData<ImageCodeData>>, response: Response<ResponseData<ImageCodeData>>) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<ImageCodeData>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryValue.code, retryValue.message, retryValue.data)
                            } catch (retryError: FlashErrorResponseX) {
                                // Retry failures map the same way as first-attempt failures but
                                // skip the handler lookup, so they always toast in the final
                                // mapping.
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? ImageCodeData)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // The intercepted flag is carried into the SingleResult and stops the Fail
                        // toast below.
                        HandleType.INTERCEPT -> DoubleResult.Fail<ImageCodeData>(e.code, e.message, e.data as? ImageCodeData).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? ImageCodeData)
                    }
                }
            }
        } catch (e: IOException) {
            // IOException and other throwables both end as Error; the kind of exception only
            // matters later, when choosing the toast text.
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // Folds the outcome into a SingleResult, and this is the only place toasts are shown;
        // needToast is fixed true here, so the toasts depend only on the result.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == specifiedCodeForShowToastSuccess) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (needToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                // A toast appears for every Fail except one a handler intercepted.
                if (needToast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }
                result.let {
                    // The data is dropped to null on purpose, so callers never get partial data
                    // with a Fail; only the code, message and intercepted flag survive.
                    SingleResult.Fail<ImageCodeData>(it.code, it.message, null).apply {
                        intercepted = it.intercepted
                    }
                }
            }
            is DoubleResult.Error -> {
                if (needToast) {
                    // Connection, DNS, socket and timeout errors show the same localized network
                    // message; cancellation is only logged; any other error toasts its own
                    // message, or nothing if that message is null.
                    when (val error = result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(applicationContext, applicationContext.getString(StringIds.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                            // The request URL identifies which verification call was cancelled in
                            // the log.
                            Log.e("jobcancel", call.request().url.toString() + " " + error.message)
                        }
                        else -> {
                            error.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                // The exception is passed on unchanged, so callers can still inspect its type
                // after the toast.
                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * Sends the image code, its type and the mobile number to request an SMS code, with the same
     * handler, retry and toast rules as getImageCode.
     */
    suspend fun getSmsCode(imageCode: String, imageCodeType: String, mobile: String): SingleResult<SmsCodeData> {
        val api = retrofit.create(VerifyCodeApi::class.java)
        // As above, this original call backs every request() passed to handlers and the cancel
        // log, even on the retry path.
        val call = api.getSmsCode(SmsRequestBody(imageCode, imageCodeType, mobile))
        val codeHandler = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val needToast = true
        // Only server code 1 yields SingleResult.Success; for example code 2 with message "too
        // frequent" ends as Fail and toasts that message.
        val specifiedCodeForShowToastSuccess = 1
        val result: DoubleResult<SmsCodeData> = try {
            // A cancelled coroutine cancels the in-flight SMS request through the registered hook.
            val value = suspendCancellableCoroutine<ResponseData<SmsCodeData>> { continuation ->
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback<ResponseData<SmsCodeData>> {
                    override fun onResponse(call: Call<ResponseData<SmsCodeData>>, response: Response<ResponseData<SmsCodeData>>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<SmsCodeData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes may have a registered handler; its outcome does not change the result
            if (!codeHandler.isNullOrEmpty()) {
                codeHandler.find {
                    it.codeType == CodeType.BIZ && it.handleCode == value.code
                }?.handle(value.code, value.message, value.data, call.request())
            }
            // Reaching this point means a body was decoded; the code check happens in the final
            // mapping.
            DoubleResult.Success(value.code, value.message, value.data)
        } catch (e: FlashErrorResponseX) {
            if (codeHandler.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? SmsCodeData)
            } else {
                // Only a NET handler registered for exactly this error code takes over; with no
                // match the error is an ordinary Fail.
                val handler = codeHandler.find {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? SmsCodeData)
                } else {
                    val gson = Gson()
                    // The data is re-parsed from the raw text so the handler gets a typed
                    // SmsCodeData, or null when the text carries none.
                    val resX = gson.fromJson<ResponseData<SmsCodeData>?>(e.oriString, object : TypeToken<ResponseData<SmsCodeData>>() {}.type)
                    val json = gson.toJson(resX?.data)
                    val data = gson.fromJson<SmsCodeData>(json, object : TypeToken<SmsCodeData>() {}.type)
                    when (handler.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            // Retry once with a clone of the call carrying the original headers
                            try {
                                // The clone is what gets enqueued, since the original call has
                                // already run.
                                val cloneCall = call.clone()
                                for ((name, headerValue) in call.request().headers) {
                                    cloneCall.request().headers.newBuilder().add(name, headerValue)
                                }
                                // The retry suspension has no cancellation hook of its own, so it
                                // resumes only when the cloned call reports back.
                                val retryValue = suspendCancellableCoroutine<ResponseData<SmsCodeData>> { continuation ->
                                    cloneCall.enqueue(object : Callback<ResponseData<SmsCodeData>> {
                                        override fun onResponse(call: Call<ResponseData<SmsCodeData>>, response: Response<ResponseData<SmsCodeData>>) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<SmsCodeData>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryValue.code, retryValue.message, retryValue.data)
                            } catch (retryError: FlashErrorResponseX) {
                                // A failed retry becomes Fail without going through the handlers
                                // again.
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? SmsCodeData)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // Intercepted failures still return Fail, just without the toast.
                        HandleType.INTERCEPT -> DoubleResult.Fail<SmsCodeData>(e.code, e.message, e.data as? SmsCodeData).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? SmsCodeData)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // The same folding as for image codes: success on code 1, toasts for everything else
        // unless intercepted.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == specifiedCodeForShowToastSuccess) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (needToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (needToast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }
                result.let {
                    // The data is always replaced by null on Fail; the intercepted flag is copied
                    // so callers can tell a silent failure apart.
                    SingleResult.Fail<SmsCodeData>(it.code, it.message, null).apply {
                        intercepted = it.intercepted
                    }
                }
            }
            is DoubleResult.Error -> {
                if (needToast) {
                    when (val error = result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(applicationContext, applicationContext.getString(StringIds.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                            Log.e("jobcancel", call.request().url.toString() + " " + error.message)
                        }
                        else -> {
                            error.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                // The caller receives Error with the original exception after any toast or log.
                SingleResult.Error(result.exception)
            }
        }
    }
}
