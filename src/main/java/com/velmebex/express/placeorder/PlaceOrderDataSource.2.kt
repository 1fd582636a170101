package com.velmebex.express.placeorder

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
import com.velmebex.enterpriseuser.task.CourierData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.suspendCancellableCoroutine

import retrofit2.Call
import retrofit2.Retrofit

class PlaceOrderDataSource(private val retrofit: Retrofit) {
    /**
     * 提交b客户订单接口
     *
     * @param body 提交b客户订单请求体
     */
    suspend fun bSubmitOrder(body: BSubmitBody): SingleResult<CourierData?> {
        // Only code 1 counts as success. With doShow false, business failures are never toasted;
        // with doHandleError true, exceptions are.
        val successCode = 1
        val doShow = false
        val doHandleError = true

        val sequenceCall2 = retrofit.create(PlaceOrderApi::class.java).bSubmitOrder(body)
        // Handlers come from the app config and are checked in list order; the first matching type
        // and code is used.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<CourierData?> = try {
            val result: ResponseData<CourierData?> =
                suspendCancellableCoroutine { cont ->
                    sequenceCall2.enqueue(ResponseCallBack(cont))
                }
            val handler =
                handlers?.find {
                    it.codeType == CodeType.BIZ
                            && it.handleCode == result.code
                }
            // A matching business-code handler is invoked, but its decision does not change the outcome
            handler?.handle(
                result.code,
                result.message,
                result.data,
                sequenceCall2.request()
            )
            DoubleResult.Success(
                result.code,
                result.message,
                result.data
            )
        } catch (result: FlashErrorResponseX) {
            val handler =
                handlers.find {
                    it.codeType == CodeType.NET
                            && it.handleCode == result.code
                }

            when(handler) {
                null -> {
                    DoubleResult.Fail(
                        result.code,
                        result.message,
                        result.data
                    )
                }
                else -> {
                    // The raw error body is parsed again so the handler gets a typed CourierData;
                    // the data is written back to JSON and read as CourierData because the first
                    // parse does not guarantee that element type.
                    val resp = Gson().fromJson(
                        result.oriString,
                        object : TypeToken<ResponseData<CourierData?>?>() {}.type
                    ) as ResponseData<CourierData?>?
                    val json = Gson().toJson(resp?.data)
                    val data = Gson().fromJson<CourierData?>(
                        json,
                        object : TypeToken<CourierData?>() {}.type
                    )

                    // PASS and unknown decisions give a plain Fail. RETRY sends the request once
                    // more. INTERCEPT gives a Fail marked intercepted, which later stops the
                    // toast. Each Fail keeps result.data, not the parsed data.
                    when(handler.handle(
                        result.code,
                        result.message,
                        data,
                        sequenceCall2.request()
                    )) {
                        HandleType.NORMAL -> {
                            DoubleResult.Fail(
                                result.code,
                                result.message,
                                result.data
                            )
                        }
                        HandleType.RETRY -> {
                            // The retry result goes straight to the mapping below. It is never
                            // matched against handlers again, so a failing retry cannot retry once
                            // more.
                            retry(sequenceCall2)
                        }
                        HandleType.INTERCEPT -> {
                            DoubleResult.Fail(
                                result.code,
                                result.message,
                                result.data
                            ).also {
                                it.setIntercepted(true)
                            }
                        }
                        else -> {
                            DoubleResult.Fail(
                                result.code,
                                result.message,
                                result.data
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (result: Throwable) {
            // This also catches CancellationException, so a cancelled coroutine becomes an Error
            // here and is only logged below.
            DoubleResult.Error(result)
        }

        return when (result) {
            is DoubleResult.Success -> {
                // A well-formed response with any other code becomes a Fail that still carries its
                // data.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (doShow) {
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
                // An intercepted failure has already been handled by its handler, so the user is
                // not notified again.
                val notifyUser = result.intercepted.not()
                if (doShow && notifyUser) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Fail results from the transport path drop their data; only the business-code
                // path above keeps it.
                SingleResult.Fail(result.code, result.message, null).also {
                    it.setIntercepted(result.intercepted)
                }
            }
            is DoubleResult.Error -> {
                if (doHandleError) {
                    val exception = result.exception
                    // Connection, DNS and timeout failures all show the same generic unreachable
                    // message instead of the exception text.
                    if (exception is SocketException
                        || exception is UnknownHostException
                        || exception is ConnectException
                        || exception is TimeoutException
                    ) {
                        val applicationContext =
                            ExpressApplication.instance().applicationContext
                        val network_is_unreachable = applicationContext.getString(ResourceIds.string.network_is_unreachable, 1)
                        Toast.makeText(
                            applicationContext,
                            network_is_unreachable,
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        Log.e(
                            "jobcancel",
                            sequenceCall2.request().url().toString() + " " + exception.message
                        )
                    } else {
                        // An exception with a null message shows no toast, but it still returns
                        // Error.
                        exception.message?.let { message ->
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * Sends the original request a single time and maps its outcome into DoubleResult in the same
     * way as the first attempt, without any handler lookup.
     */
    private suspend fun retry(sequenceCall: Call<ResponseData<CourierData?>?>) : DoubleResult<CourierData?>{
        return try {
            // A Retrofit Call can be enqueued only once, so a clone of the same request is sent.
            val newSeq=sequenceCall.clone()
            for ((first, second) in sequenceCall.request().headers()) {
                newSeq.request().headers().add(first,second)
            }
            val await: ResponseData<CourierData?> = suspendCancellableCoroutine { cont ->
                newSeq.enqueue(RetryCallBack(cont))
            }
            DoubleResult.Success(await.code,await.message,await.data)
        } catch (result: FlashErrorResponseX) {
            DoubleResult.Fail(
                result.code,
                result.message,
                result.data
            )
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (result: Throwable) {
            DoubleResult.Error(result)
        }
    }
}
