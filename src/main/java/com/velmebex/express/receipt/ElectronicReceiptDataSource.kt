/*
 * Fetches one page of electronic receipts for a date range through a Retrofit API and turns every
 * outcome into a SingleResult. The request runs inside a try expression that yields a
 * DoubleResult: a normal response becomes Success, a FlashErrorResponseX becomes Fail, and any
 * other throwable becomes Error. Code handlers from AppConfigHolder can intercept business codes
 * on a normal response or network codes on an error response, and a network handler returning
 * RETRY replays the same call once. A second when then maps the DoubleResult to a SingleResult and
 * shows a long Toast through the application context where the flags allow.
 */
package com.velmebex.express.receipt

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.core.netx.extensions.awaitCallResultX as awaitWithError
import com.velmebex.express.network.qualifiers.PHPRetrofit
import com.velmebex.express.receipt.data.ReceiptResponseData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject

/**
 * ReceiptApi is created from the injected Retrofit on every call, so this class holds no state
 * between requests.
 */
class ElectronicReceiptDataSource @Inject constructor(
    @PHPRetrofit private val retrofit: Retrofit
) {


    suspend fun getReceiptList(
        start_date: String,
        end_date: String,
        currentPage: Int
    ): SingleResult<ReceiptResponseData> {
        // pToastError gates the Toasts for Error results, pToastMessage gates them for non-success
        // codes and Fail results, and pSucCode is the only code counted as success; as set here,
        // both Toast flags are on and success means code 1.
        var pToastError = true
        var pToastMessage = true
        var pSucCode = 1
        // The call is kept because its request() is passed to the handlers, it is cloned for a
        // retry, and its URL is logged on cancellation.
        val request_call = retrofit.create(ReceiptApi::class.java).getReceiptList(start_date, end_date, currentPage)

        val specificCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        return when (val result = try { // 网络接口 异常处理 包括 自定义异常(后台给前台的错误码) 协程异常 Io异常等

            val response_data = request_call.awaitWithError()
            when {
                // 业务异常拦截
                specificCodeHandlers.any { it.codeType == CodeType.BIZ && it.handleCode == response_data.code } -> {
                    // Only the first matching BIZ handler runs and its return value is ignored;
                    // the response still becomes Success, so the code check below decides whether
                    // it counts as a failure.
                    specificCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response_data.code }
                        ?.handle(response_data.code, response_data.message, response_data.data, request_call.request())

                    // 业务异常虽被拦截,但仍需要返回异常信息给调用层处理
                    DoubleResult.Success(response_data.code, response_data.message, response_data.data)
                }
                else -> {
                    DoubleResult.Success(response_data.code, response_data.message, response_data.data)
                }
            }
        } catch (e: FlashErrorResponseX) {

            // Only a NET handler whose handleCode equals the error code qualifies; with none, the
            // error becomes a plain Fail that is toasted later.
            val handler = specificCodeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            when(handler) {
                null -> DoubleResult.Fail(e.code, e.message, e.data)
                else -> {
                    // 从原始错误响应中取出 data 并转换为目标类型, 交给拦截器处理
                    val responseData: ResponseData<ReceiptResponseData>? = Gson().fromJson(
                        e.oriString,
                        object : TypeToken<ResponseData<ReceiptResponseData>>() {}.type
                    )
                    // The generic data is serialized again and parsed as ReceiptResponseData so
                    // the handler gets a typed object; when nothing could be parsed, Gson writes
                    // "null" and data ends up null.
                    val data: ReceiptResponseData? = Gson().fromJson(
                        Gson().toJson(responseData?.data),
                        object : TypeToken<ReceiptResponseData>() {}.type
                    )
                    val handleType = handler.handle(e.code, e.message, data, request_call.request())
                    when (handleType) {
                        // RETRY makes exactly one more attempt on a clone, because a Retrofit Call
                        // can run only once; the retry's outcome skips the handlers, so a second
                        // error code becomes a plain Fail.
                        HandleType.RETRY -> {
                            try {
                                val call = request_call.clone()
                                val response_data = call.awaitWithError()
                                DoubleResult.Success(response_data.code, response_data.message, response_data.data)
                            } catch (e: FlashErrorResponseX) {
                                DoubleResult.Fail(e.code, e.message, e.data)
                            } catch (e: IOException) {
                                DoubleResult.Error(e)
                            } catch (e: Throwable) {
                                DoubleResult.Error(e)
                            }
                        }
                        else -> {
                            // Any other handle type marks the Fail as intercepted, which
                            // suppresses the Toast below and is copied onto the SingleResult so
                            // the caller knows a handler has already acted.
                            val d = DoubleResult.Fail<ReceiptResponseData>(e.code, e.message, e.data)
                            d.intercepted = true
                            d
                        }
                    }
                }
            }
        } catch (e: IOException) { // http protocol errors
            DoubleResult.Error(e)
        } catch (e: Throwable) { // 协程异常 包括本应用处理的异常
            DoubleResult.Error(e)
        }) {
            is DoubleResult.Success -> {
                // A response with, say, code 0 is not success: its message is toasted and it
                // becomes SingleResult.Fail that still carries the data.
                if (result.code == pSucCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (pToastMessage) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (pToastMessage && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                // A Fail passes on the code and message but drops the data.
                val d = SingleResult.Fail<ReceiptResponseData>(result.code, result.message, null)
                d.intercepted = result.intercepted
                d
            }
            is DoubleResult.Error -> {
                if (pToastError) {
                    // Network exceptions show a fixed string resource, a CancellationException is
                    // only logged, and any other exception is toasted only when its message is
                    // non-null.
                    when (val e = result.exception) {
                        // 网络异常
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext: Context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(ResourceIds.string.network_is_unreachable, Toast.LENGTH_LONG), Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> { // 协程坟销毁了 将不处理,仅打印日志
                            Log.e("jobcancel", "${request_call.request().url} ${e.message}")
                        }
                        else -> {// 处理和未处理前端异常 从这里提示
                            e.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG)
                                    .show()
                            }
                        }
                    }

                }
                // The Error result is returned whether or not a Toast was shown.
                SingleResult.Error(result.exception)
            }
        }
    }


}
