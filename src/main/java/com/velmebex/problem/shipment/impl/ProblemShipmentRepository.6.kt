package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.problem.shipment.api.ProblemShipmentApi
import com.velmebex.problem.shipment.api.ProblemShipmentService
import com.velmebex.problem.shipment.api.data.UntreatHearBeat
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
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implements ProblemShipmentService with one call. The result is first built as a DoubleResult and
 * then folded into the SingleResult callers see.
 */
internal class ProblemShipmentRepository(private val retrofit: Retrofit) : ProblemShipmentService {

    /**
     * Fetches the untreated count. The response is matched against the configured code handlers,
     * a network error may be retried or intercepted as its handler directs, and the outcome is
     * turned into a single result, showing a toast or logging where needed.
     */
    override suspend fun getUntreatNum(): SingleResult<UntreatHearBeat> {
        val toast = true
        val log = true
        val successCode = 1
        val call = retrofit.create(ProblemShipmentApi::class.java).getUntreatNum()
        var ret: SingleResult<UntreatHearBeat>
        val handlers = AppConfigHolder.instance.appConfig().specifiedCodeHandlers()
        var doubleRet: DoubleResult<UntreatHearBeat> = try {
            // Turns the enqueue callback into a suspension. A non-2xx response or a null body
            // resumes with HttpException, which none of the specific catches match, so it ends as
            // DoubleResult.Error.
            val responseData = suspendCancellableCoroutine<ResponseData<UntreatHearBeat>> { cont ->
                call.enqueue(object : Callback<ResponseData<UntreatHearBeat>> {
                    override fun onResponse(
                        responseCall: Call<ResponseData<UntreatHearBeat>>,
                        response: Response<ResponseData<UntreatHearBeat>>
                    ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            cont.resume(body)
                        } else {
                            cont.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(responseCall: Call<ResponseData<UntreatHearBeat>>, t: Throwable) {
                        cont.resumeWithException(t)
                    }
                })
            }
            // A business-code handler is only notified; the response still counts as a success
            if (!handlers.isNullOrEmpty()) {
                // Only the first handler whose type and code both match is notified.
                handlers.find { it.codeType == CodeType.BIZ && it.handleCode == responseData.code }
                    ?.handle(responseData.code, responseData.message, responseData.data, call.request())
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data)
            } else {
                // Only a NET handler whose handleCode equals the error code can retry or
                // intercept. Without one, the failure passes through unchanged.
                val handler = handlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data)
                } else {
                    // The raw error body is parsed again so the handler gets the typed payload
                    val errorData = Gson().fromJson<ResponseData<UntreatHearBeat>>(e.oriString,
                            object : TypeToken<ResponseData<UntreatHearBeat>>() {}.type)
                    // The data is written to JSON and read back as UntreatHearBeat to get a typed
                    // object. If the error body has no data, Gson gives back null.
                    val payload = Gson().fromJson<UntreatHearBeat>(Gson().toJson(errorData?.data),
                            object : TypeToken<UntreatHearBeat>() {}.type)
                    when (handler.handle(e.code, e.message, payload, call.request())) {
                        HandleType.RETRY -> try {
                            // A Retrofit Call can run only once, so the retry needs a clone.
                            val retryCall = call.clone()
                            for (pair in call.request().headers) {
                                retryCall.request().headers.add(pair.first, pair.second)
                            }
                            val retryData = suspendCancellableCoroutine<ResponseData<UntreatHearBeat>> { cont ->
                                retryCall.enqueue(object : Callback<ResponseData<UntreatHearBeat>> {
                                    override fun onResponse(
                                        responseCall: Call<ResponseData<UntreatHearBeat>>,
                                        response: Response<ResponseData<UntreatHearBeat>>
                                    ) {
                                        val body = response.body()
                                        if (response.isSuccessful && body != null) {
                                            cont.resume(body)
                                        } else {
                                            cont.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(responseCall: Call<ResponseData<UntreatHearBeat>>, t: Throwable) {
                                        cont.resumeWithException(t)
                                    }
                                })
                            }
                            // The retry is not matched against the business handlers again, and
                            // any code it returns is judged by successCode below.
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail<UntreatHearBeat>(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error<UntreatHearBeat>(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error<UntreatHearBeat>(retryError)
                        }
                        HandleType.INTERCEPT -> {
                            // Marked intercepted so the Fail branch below shows no toast for it.
                            DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data).also {
                                it.intercepted = true
                            }
                        }
                        else -> DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error<UntreatHearBeat>(e)
        } catch (e: Throwable) {
            DoubleResult.Error<UntreatHearBeat>(e)
        }
        ret = when (doubleRet) {
            is DoubleResult.Success -> {
                // A transport success still counts as a failure unless the business code is
                // exactly 1. The message is then toasted and the data kept.
                if (doubleRet.code == successCode) {
                    SingleResult.Success(doubleRet.code, doubleRet.message, doubleRet.data)
                } else {
                    if (toast) {
                        Toast.makeText(ExpressApplication.InstanceHolder.instance().applicationContext, doubleRet.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(doubleRet.code, doubleRet.message, doubleRet.data)
                }
            }
            is DoubleResult.Fail -> {
                if (toast && !doubleRet.intercepted) {
                    Toast.makeText(ExpressApplication.InstanceHolder.instance().applicationContext, doubleRet.message, Toast.LENGTH_LONG).show()
                }
                // Data is dropped on failure, and the intercepted flag is carried over.
                SingleResult.Fail<UntreatHearBeat>(doubleRet.code, doubleRet.message, null).also {
                    it.intercepted = doubleRet.intercepted
                }
            }
            is DoubleResult.Error -> {
                // This flag gates toasts as well as the log line.
                if (log) {
                    when (doubleRet.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val context = ExpressApplication.InstanceHolder.instance().applicationContext
                            Toast.makeText(context, context.getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                           // Coroutine cancellation arrives here because the catch-all above wraps
                           // it as Error instead of rethrowing it. It is logged without a toast.
                           Log.e("jobcancel", "${call.request().url} ${doubleRet.exception.message}")
                        }
                        else -> doubleRet.exception.message?.let { message ->
                            Toast.makeText(ExpressApplication.InstanceHolder.instance().applicationContext, message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
                SingleResult.Error<UntreatHearBeat>(doubleRet.exception)
            }
        }
        return ret
    }

}
