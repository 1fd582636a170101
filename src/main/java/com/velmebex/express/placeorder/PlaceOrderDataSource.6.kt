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
import com.velmebex.enterpriseuser.record.OrderDetailData
import com.velmebex.enterpriseuser.record.RecordService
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

/**
 * Fetches order details and turns every outcome into a SingleResult, showing a toast for most
 * failures. It catches Throwable, so it does not throw to the caller.
 */
class PlaceOrderDataSource {
    private val retrofit: Retrofit

    suspend fun getOrderDetail(orderId: String): SingleResult<OrderDetailData> {
        val response = retrofit.create(RecordService::class.java).getOrderDetail(orderId)
        val handleMsgCodes = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val result = try {
            // Bridges the enqueued Retrofit call into the coroutine. A non-2xx status or a null
            // body resumes with HttpException, which is not a FlashErrorResponseX and ends up as
            // DoubleResult.Error.
            val data = suspendCancellableCoroutine<ResponseData<OrderDetailData>> { continuation ->
                response.enqueue(object : Callback<ResponseData<OrderDetailData>> {
                    override fun onResponse(
                        call: Call<ResponseData<OrderDetailData>>,
                        callResponse: Response<ResponseData<OrderDetailData>>
                    ) {
                        val body = callResponse.body()
                        if (callResponse.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(callResponse))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<OrderDetailData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Let a configured business-code handler see the response first
            if (!handleMsgCodes.isNullOrEmpty()) {
                // Only the first matching BIZ handler runs, and its return value is ignored, so
                // the result stays Success whatever the handler decides.
                handleMsgCodes.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, response.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX){
            if (handleMsgCodes.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData)
            } else {
                // Only a NET handler whose code matches the error gets a say; without one, this is
                // a plain Fail.
                val handler = handleMsgCodes.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData)
                } else {
                    // e.data is not typed as OrderDetailData, so the raw error body is parsed
                    // again and round-tripped through JSON to build a typed value. If the body has
                    // no data, toJson writes null and the result is null.
                    val errorData: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val handlerData: OrderDetailData? = Gson().fromJson(
                        Gson().toJson(errorData?.data),
                        object : TypeToken<OrderDetailData>() {}.type
                    )
                    when (handler.handle(e.code, e.message, handlerData, response.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can run only once, so the retry uses a clone.
                                // The retry happens once, and its failure is not offered to the
                                // handlers again.
                                val retryCall = response.clone()
                                for ((name, value) in response.request().headers) {
                                    retryCall.request().headers.add(name, value)
                                }
                                val retryData = suspendCancellableCoroutine<ResponseData<OrderDetailData>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<OrderDetailData>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<OrderDetailData>>,
                                            callResponse: Response<ResponseData<OrderDetailData>>
                                        ) {
                                            val body = callResponse.body()
                                            if (callResponse.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(callResponse))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<OrderDetailData>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? OrderDetailData)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // Marking this as intercepted suppresses the toast below, since the
                            // handler has already dealt with the error.
                            DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData).apply {
                                this.intercepted = true
                            }
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData)
                    }
                }
            }
        } catch (e: IOException){
            DoubleResult.Error(e)
        } catch (e: Throwable){
            DoubleResult.Error(e)
        }

        // A transport-level Success is not enough; any code other than 1 is still reported as a
        // failure.
        val resultX =  when (result){
            is DoubleResult.Success ->{
                // 1 is the server's success code
                if (result.code == 1 ){
                    SingleResult.Success(result.code, result.message, result.data)
                }else{
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    // This path keeps the response data, unlike the Fail branch, which passes
                    // null.
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!result.intercepted){
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }

                SingleResult.Fail(result.code, result.message, null ).apply {
                    this.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                when(val exception = result.exception){
                    is SocketException, is UnknownHostException, is ConnectException, is TimeoutException-> {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(applicationContext, applicationContext.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                    }
                    is CancellationException -> {
                        Log.e("jobcancel", "${response.request().url} ${exception.message}")
                    }
                    else -> {
                        // There is no toast when the exception has no message.
                        exception.message?.let { message -> Toast.makeText(ExpressApplication.instance().applicationContext, message, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }

        return resultX
    }

}
