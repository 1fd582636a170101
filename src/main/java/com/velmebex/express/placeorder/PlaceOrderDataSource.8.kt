package com.velmebex.express.placeorder

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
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
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class PlaceOrderDataSource(private val client: Retrofit, private val retrofit: Retrofit) {
    suspend fun opdInsure(body: OpdInsureBody): SingleResult<OpdInsureData> {
        // These flags are fixed. Because checkToast is false, the business-failure toasts below
        // never show.
        val checkCode = 1
        val checkToast = false
        val showError = true
        val api = retrofit.create(PlaceOrderApi::class.java)
        val call = api.opdInsure(body)
        val appConfig = AppConfigHolder.appConfig()
        val handlers = appConfig.specifiedCodeHandlers()
        val apiResult = try {
            // Bridges Retrofit's callback into a suspend call. A non-2xx status or an empty body
            // resumes with HttpException, which lands in the Throwable catch as Error.
            val responseData = suspendCancellableCoroutine<ResponseData<OpdInsureData>> { continuation ->
                call.enqueue(object : Callback<ResponseData<OpdInsureData>> {
                    override fun onResponse(
                        call: Call<ResponseData<OpdInsureData>>,
                        response: Response<ResponseData<OpdInsureData>>
                    ) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<OpdInsureData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // BIZ handlers run only on a parsed response. The first handler whose code matches is
            // used.
            if (!handlers.isNullOrEmpty()) {
                val handler = handlers.firstOrNull {
                    CodeType.BIZ == it.codeType && it.handleCode == responseData.code
                }
                if (handler != null) {
                    val request = call.request()
                    // The handler's decision does not change the outcome of a business code
                    handler.handle(responseData.code, responseData.message, responseData.data, request)
                }
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)

        } catch (e : FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // NET handlers are matched against the error code from FlashErrorResponseX. With
                // no match, the failure passes through unchanged.
                val handler = handlers.firstOrNull {
                    CodeType.NET == it.codeType && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // Re-parses the raw error body so the handler receives the payload's "data" as
                    // a generic Gson structure (maps, lists, primitives), not the typed e.data.
                    val errorResponse: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val errorData: Any? = Gson().fromJson(
                        Gson().toJson(errorResponse?.data),
                        object : TypeToken<Any>() {}.type
                    )
                    val request = call.request()
                    when (handler.handle(e.code, e.message, errorData, request)) {
                        // The retry runs once. Its outcome skips the handlers entirely: success
                        // becomes Success, and any failure becomes Fail or Error.
                        HandleType.RETRY -> try {
                            // An executed Retrofit Call cannot be enqueued again, so the retry
                            // uses a fresh clone of the same request.
                            val retryCall = call.clone()
                            for (pair in call.request().headers) {
                                retryCall.request().headers.add(pair.first, pair.second)
                            }
                            val retryData = suspendCancellableCoroutine<ResponseData<OpdInsureData>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<OpdInsureData>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<OpdInsureData>>,
                                        response: Response<ResponseData<OpdInsureData>>
                                    ) {
                                        val responseBody = response.body()
                                        if (response.isSuccessful && responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<OpdInsureData>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }

                        // The intercepted flag suppresses the failure toast below and is copied
                        // onto the SingleResult, so callers can tell the handler already dealt
                        // with it.
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply {
                            this.intercepted = true
                        }

                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e :  IOException) {
            DoubleResult.Error(e)
        } catch (e : Throwable) {
            // Every other Throwable, including CancellationException, is turned into Error instead
            // of being rethrown.
            DoubleResult.Error(e)
        }

        // Only a business code equal to checkCode (1) counts as success. Any other code becomes
        // Fail but keeps its data, e.g. code 0 with a payload.
        val result = if (apiResult is DoubleResult.Success) {
            if (apiResult.code == checkCode) {
                SingleResult.Success(apiResult.code, apiResult.message, apiResult.data)
            } else {
                if (checkToast) Toast.makeText(
                    ExpressApplication.instance().applicationContext,
                    apiResult.message,
                    Toast.LENGTH_LONG
                ).show()
                SingleResult.Fail(apiResult.code, apiResult.message, apiResult.data)
            }
        } else if (apiResult is DoubleResult.Fail) {
            if (checkToast && !apiResult.intercepted) Toast.makeText(
                ExpressApplication.instance().applicationContext,
                apiResult.message,
                Toast.LENGTH_LONG
            ).show()
            // Network-level failures drop their data, so callers only see code and message.
            SingleResult.Fail<OpdInsureData>(apiResult.code, apiResult.message, null).apply {
                this.intercepted = apiResult.intercepted
            }
        } else {
            apiResult as DoubleResult.Error
            if (showError) {
                // Connectivity errors get one generic message, cancellation is only logged, and
                // any other error shows its own message if it has one.
                when (apiResult.exception){
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is TimeoutException ->{
                        val context: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(context,context.getString(R.string.network_is_unreachable, 1),Toast.LENGTH_LONG).show()
                    }

                    is CancellationException->{
                        Log.e("jobcancel","${call.request().url} ${apiResult.exception.message}")
                    }

                    else -> {
                        apiResult.exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
            SingleResult.Error(apiResult.exception)
        }
        return result
    }
}
