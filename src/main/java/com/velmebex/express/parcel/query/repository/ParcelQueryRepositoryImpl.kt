/*
 * Fetches parcel route and phone details and saves customer inquiries through three separately
 * injected Retrofit clients, returning a SingleResult for each. Each public method builds a call
 * and hands it to execute. execute awaits the call as a cancellable coroutine, lets configured
 * code handlers react and folds the outcome into a DoubleResult. Server error responses go through
 * executeInnerException, where a matching NET handler can ask for one retry or mark the failure as
 * intercepted. toSingleResult then turns the DoubleResult into the caller's SingleResult and shows
 * a Toast for most failures.
 */
package com.velmebex.express.parcel.query.repository

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.network.qualifiers.APPRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.express.network.qualifiers.PUBRetrofit
import com.velmebex.express.parcel.query.api.InquireReturnData
import com.velmebex.express.parcel.query.api.ParcelQueryBody
import com.velmebex.express.parcel.query.api.QueryPhoneDetail
import com.velmebex.express.parcel.query.api.QuerySaveCustomerInquiryBody
import com.velmebex.express.parcel.query.api.repository.ParcelQueryRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import parcelapi.ParcelQueryApi
import retrofit2.Call
import retrofit2.Callback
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

class ParcelQueryRepositoryImpl @Inject constructor(
    @PUBRetrofit private val retrofit: Retrofit,
    @FlashGetWayRetrofit private val wayRetrofit: Retrofit,

    @APPRetrofit private val appRetrofit: Retrofit,
) :
    ParcelQueryRepository {
    /**
     * Uses the FlashGetWay client; the API proxy is rebuilt on every call, not cached.
     */
    override suspend fun phoneDetail(pno: String): SingleResult<QueryPhoneDetail> {
        val api = wayRetrofit.create(ParcelQueryApi::class.java)
        val call = api.phoneDetail(pno)
        return execute(call)
    }

    /**
     * An empty pnoList is sent as is; nothing here checks it.
     */
    override suspend fun queryParcel(
        pnoList: List<String>,
        pub_query: Boolean,
        show_sign_pic: Boolean,
    ): SingleResult<List<InquireReturnData>> {
        val api = retrofit.create(ParcelQueryApi::class.java)
        val call =
            api.inquireRouteInfo(ParcelQueryBody(pnoList, pub_query, show_sign_pic))
        return execute(call)
    }


    /**
     * Data is typed as Any, so callers get whatever the server's data field decodes to.
     */
    override suspend fun saveCustomerInquiry(body: QuerySaveCustomerInquiryBody): SingleResult<Any> {
        val api = appRetrofit.create(ParcelQueryApi::class.java)

        val call = api.saveCustomerInquiry(
            body
        )
        return execute(call)
    }


    /**
     * Inline and reified so that T reaches the TypeToken objects in executeInnerException as a
     * real type.
     */
    private suspend inline fun <reified T> execute(
        call: Call<ResponseData<T>>,
    ): SingleResult<T> {
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<*> = try {
            val data = call.awaitCall()
            // A handler registered for the business code is notified; the response itself is kept
            if (!codeHandlers.isNullOrEmpty()) {
                // Only the first BIZ handler matching the reply code runs, and its HandleType is
                // ignored. For example, a code-1 reply with a handler for 1 still ends as Success.
                codeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == data.code
                }?.handle(data.code, data.message, data.data, call.request())
            }
            // Every reply that gets this far counts as Success here, whatever its code;
            // toSingleResult later separates code 1 from the rest.
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            executeInnerException<T>(call, e, codeHandlers)
        } catch (e: IOException) {
            DoubleResult.Error<T>(e)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation reaches the caller instead of becoming an Error
            // result.
            throw e
        } catch (e: Throwable) {
            DoubleResult.Error<T>(e)
        }
        return toSingleResult(call, result)
    }

    /**
     * Uses non-local returns from inside run and let, so the first branch that matches ends the
     * function.
     */
    private suspend inline fun <reified T> executeInnerException(
        call: Call<ResponseData<T>>,
        e: FlashErrorResponseX,
        codeHandlers: List<CodeHandler>,
    ): DoubleResult<*> {
        val errorResponse = e
        codeHandlers.run {
            if (isEmpty()) {
                return DoubleResult.Fail<T>(errorResponse.code, errorResponse.message, errorResponse.data)
            }
            // Without a matching NET handler, control falls through to the plain Fail at the end.
            firstOrNull {
                it.codeType == CodeType.NET && it.handleCode == errorResponse.code
            }?.let {
                // The raw body is parsed as ResponseData<T>, and its data is serialized and parsed
                // again as T so the handler gets a typed value; null data yields null.
                val responseData = Gson().fromJson<ResponseData<T>>(
                    errorResponse.oriString,
                    object : TypeToken<ResponseData<T>>() {}.type
                )
                val type = it.handle(
                    e.code,
                    e.message,
                    Gson().fromJson<T>(Gson().toJson(responseData?.data), object : TypeToken<T>() {}.type),
                    call.request()
                )
                return when (type) {
                    HandleType.RETRY -> {
                        try {
                            // A Retrofit call can run only once, so a clone is awaited. Its reply
                            // bypasses all handlers, so a second failure is never retried.
                            val retryCall = call.clone()
                            val data = retryCall.awaitCall()
                            DoubleResult.Success(data.code, data.message, data.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail<T>(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error<T>(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error<T>(retryError)
                        }
                    }
                    HandleType.INTERCEPT -> {
                        // intercepted only suppresses the Toast in toSingleResult; the caller
                        // still receives a Fail.
                        DoubleResult.Fail<T>(errorResponse.code, errorResponse.message, errorResponse.data).apply {
                            intercepted = true
                        }
                    }
                    else -> {
                        DoubleResult.Fail<T>(errorResponse.code, errorResponse.message, errorResponse.data)
                    }
                }
            }

            return DoubleResult.Fail<T>(errorResponse.code, errorResponse.message, errorResponse.data)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> toSingleResult(call: Call<*>, result: DoubleResult<*>): SingleResult<T> {
        return when (result) {
            is DoubleResult.Success<*> -> {
                // 1 is the success code of the server
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data as T)
                } else {
                    // Example: a reply with code 100 and message "x" arrives as
                    // DoubleResult.Success, shows "x" and becomes a SingleResult.Fail that still
                    // carries its data.
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG)
                        .show()
                    SingleResult.Fail(result.code, result.message, result.data as T)
                }
            }
            is DoubleResult.Fail<*> -> {
                if (!result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG)
                        .show()
                }
                // Unlike the non-1 Success branch, this drops the data, and it copies the flag so
                // callers can tell handled failures apart.
                SingleResult.Fail<T>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                result.exception.apply {
                    when (this) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            // Connection, DNS and timeout failures share one localized unreachable
                            // message instead of the exception text.
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(
                                    ResourceIds.string.network_is_unreachable,
                                    Toast.LENGTH_LONG
                                ),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> Log.e("jobcancel", "${call.request().url} ${this.message}")
                        else -> {
                            // Other errors show their own message, and nothing at all when the
                            // message is null.
                            message?.run {
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    this,
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                        }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * Turns Retrofit's callback API into a suspend function; cancelling the coroutine cancels the
     * HTTP call.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> Call<T>.awaitCall(): T = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { this@awaitCall.cancel() }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Every HTTP response resumes here, not only 2xx ones, and Retrofit's body() is
                // null for unsuccessful ones.
                continuation.resume(response.body() as T)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Failures, including the FlashErrorResponseX that execute catches, are thrown at
                // the suspension point.
                continuation.resumeWithException(t)
            }
        })
    }
}
