package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import api.ProblemShipmentApi
import com.velmebex.core.app.AppConfigHolder as CoreConfig
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.BaseData
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import repository.ProblemShipmentService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class ProblemShipmentRepository @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit,
    @FlashGetWayRetrofit private val omsRetrofit: Retrofit
) : ProblemShipmentService {

    /**
     * Wraps the callback call as a suspend call and maps it to a three-state result. Anything
     * other than business code 1 becomes Fail or Error, usually with a toast.
     */
    override suspend fun changeParcelInfo(body: ChangeInfoBody): SingleResult<BaseData> {
        // Business code that counts as a successful response
        val successCode = 1
        val mustShowToast = true
        val mustShowErrorToast = true
        val call = retrofit.create(ProblemShipmentApi::class.java).changeParcelInfo(body)
        val handlers = CoreConfig.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<BaseData> = try {
            // Suspends until the enqueue callback fires. A response without a body resumes with
            // HttpException, so it ends up as Error, not Fail.
            val res: ResponseData<BaseData> = suspendCancellableCoroutine { continuation ->
                call.enqueue(object : Callback<ResponseData<BaseData>> {
                    override fun onResponse(
                        call: Call<ResponseData<BaseData>>,
                        response: Response<ResponseData<BaseData>>
                    ) {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<BaseData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            if (!handlers.isNullOrEmpty()) {
                // A matching business code handler is notified; its result does not change the outcome
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == res.code }
                    ?.handle(res.code, res.message, res.data, call.request())
            }
            DoubleResult.Success(res.code, res.message, res.data)
        } catch (e: FlashErrorResponseX) {
            // Only NET-type handlers matching the error code apply here. With no match, the
            // failure is returned unchanged.
            val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // The raw error body is parsed and its data re-serialized to a plain Any, so the
                // handler gets generic JSON values. A null body gives null data.
                val errorResponse: ResponseData<Any>? =
                    Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                val errorData: Any? =
                    Gson().fromJson(Gson().toJson(errorResponse?.data), object : TypeToken<Any>() {}.type)
                when (handler.handle(e.code, e.message, errorData, call.request())) {
                    HandleType.RETRY -> {
                        // A Retrofit Call can be executed only once, so the retry sends a clone of
                        // the same request.
                        val cloneCall = call.clone()
                        call.request().headers.forEach {
                            cloneCall.request().headers.add(it.first, it.second)
                        }
                        try {
                            // The retry runs once, and its failures are not passed to the handlers
                            // again.
                            val retryRes: ResponseData<BaseData> = suspendCancellableCoroutine { continuation ->
                                cloneCall.enqueue(object : Callback<ResponseData<BaseData>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<BaseData>>,
                                        response: Response<ResponseData<BaseData>>
                                    ) {
                                        val responseBody = response.body()
                                        if (responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<BaseData>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryRes.code, retryRes.message, retryRes.data)
                        } catch (ex: FlashErrorResponseX) {
                            DoubleResult.Fail(ex.code, ex.message, ex.data)
                        } catch (ex: IOException) {
                            DoubleResult.Error(ex)
                        } catch (ex: Throwable) {
                            DoubleResult.Error(ex)
                        }
                    }
                    // The intercepted flag suppresses the failure toast below and is copied to the
                    // caller's result.
                    HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply {
                        intercepted = true
                    }
                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            // This also catches coroutine cancellation, which is turned into Error instead of
            // being rethrown.
            DoubleResult.Error(e)
        }
        return when (result) {
            is DoubleResult.Success -> {
                // A response that has a body but a code other than 1 is still a Fail, and its
                // server message is shown.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (mustShowToast) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (mustShowToast && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The error data is dropped on Fail. Only code, message and the intercepted flag
                // reach the caller.
                SingleResult.Fail<BaseData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (mustShowErrorToast) {
                    // Connectivity errors show a generic network message, and cancellation is only
                    // logged. Other errors are toasted only when they carry a message.
                    when (val ex = result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                context,
                                context.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            Log.e("jobcancel", "${call.request().url} ${ex.message}")
                        }
                        else -> {
                            ex.message?.let {
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    it,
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

}
