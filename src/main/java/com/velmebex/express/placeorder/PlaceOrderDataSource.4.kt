package com.velmebex.express.placeorder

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
import com.velmebex.express.rate.data.OrderSuccessData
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

/**
 * 发单数据源（主要是对接口的代理）
 */
class PlaceOrderDataSource(private val retrofit: Retrofit) {

    /**
     * 订单信息组合及提交
     */
    suspend fun cSubmitOrder(body: CSubmitBody): SingleResult<OrderSuccessData> {
        // Every branch that builds a DoubleResult.Error sets this first, so the check in the Error
        // branch holds for each Error.
        var callCanceled = false
        var loadDialogIsVisible = false
        val call = retrofit.create(PlaceOrderApi::class.java).cSubmitOrder(body)

        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // Holds the outcome of the first attempt, or of the single retry when a NET handler asks
        // for one.
        val retryResult = try {
            val result = suspendCancellableCoroutine<ResponseData<OrderSuccessData>> { continuation ->
                // 初始的请求，同样使用enquene
                call.enqueue(ContinuationCallback(continuation))
            }
            // A business handler runs only when the call itself succeeded. Its return value is
            // ignored and the result stays Success.
            val bizCodeHandler = codeHandlers.find { it.codeType == CodeType.BIZ && it.handleCode == result.code }
            if (bizCodeHandler != null) {
                // 业务码处理器的返回值不影响结果
                bizCodeHandler.handle(result.code, result.message, result.data, call.request())
            }
            // 正常返回
            DoubleResult.Success(result.code, result.message, result.data)
        } catch (e: FlashErrorResponseX) {
            // 网络层错误
            if (codeHandlers.isEmpty()) {
                // With no handlers configured, no lookup is done and the network error becomes a
                // Fail straight away.
                DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData)
            } else {
                val netHandler = codeHandlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (netHandler != null) {
                    // 支持围绕错误码进行一些处理
                    val result = Gson().fromJson<ResponseData<OrderSuccessData>>(
                        e.oriString,
                        object : TypeToken<ResponseData<OrderSuccessData>>() {}.type
                    )
                    // If oriString parses to null, result?.data is null, toJson gives "null" and
                    // data ends up null.
                    val data = Gson().fromJson<OrderSuccessData>(
                        Gson().toJson(result?.data),
                        object : TypeToken<OrderSuccessData>() {}.type
                    )
                    // The handler's answer decides the outcome. RETRY re-sends once, INTERCEPT
                    // marks the failure, and any other answer gives a plain Fail.
                    when (netHandler.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // 直接clone一份原始的call，再次enquene，所以此时无需build call等其他动作
                                val cloneCache = call.clone()
                                // 所有的Header也需要记录下来
                                call.request().headers().forEach {
                                    cloneCache.request().headers().add(it.first, it.second)
                                }
                                val newResult = suspendCancellableCoroutine<ResponseData<OrderSuccessData>> { continuation ->
                                    cloneCache.enqueue(RetryContinuationCallback(continuation))
                                }
                                DoubleResult.Success(newResult.code, newResult.message, newResult.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? OrderSuccessData)
                            } catch (retryError: IOException) {
                                callCanceled = true
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                callCanceled = true
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // 特殊处理的情况，封装为业务错误，此时需要忽略Toast的显示，否则重复
                            DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData).also {
                                // The intercepted flag suppresses the Toast in the Fail branch
                                // below and is copied onto the SingleResult.
                                it.intercepted = true
                            }
                        }
                        else -> {
                            DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData)
                        }
                    }
                } else {
                    DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData)
                }
            }
        } catch (e: IOException) {
            callCanceled = true
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            // Throwable also catches coroutine cancellation, so it is returned as an Error instead
            // of being rethrown.
            callCanceled = true
            DoubleResult.Error(e)
        }

        retryResult.run {
            return when (this) {
                is DoubleResult.Success -> {
                    // Only code 1 counts as success. Any other code becomes a Fail that still
                    // carries the response data.
                    if (this.code == 1) {
                        SingleResult.Success(this.code, this.message, this.data)
                    } else {
                        if (loadDialogIsVisible) {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                this.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        SingleResult.Fail(this.code, this.message, this.data)
                    }
                }
                is DoubleResult.Fail -> {
                    if (loadDialogIsVisible && !this.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            this.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // A failure never carries order data to the caller, whatever the error
                    // response held.
                    SingleResult.Fail<OrderSuccessData>(this.code, this.message, null).also {
                        it.intercepted = this.intercepted
                    }
                }
                is DoubleResult.Error -> {
                    if (callCanceled) {
                        when (this.exception) {
                            is SocketException,
                            is UnknownHostException,
                            is ConnectException,
                            is TimeoutException -> {
                                val context = ExpressApplication.instance().applicationContext
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            is CancellationException -> {
                                // Coroutine cancellation lands here because kotlinx's
                                // CancellationException is this java.util.concurrent type on the
                                // JVM. It is only logged, with no Toast.
                                Log.e("jobcancel", call.request().url().toString() + " " + this.exception.message)
                            }
                            else -> {
                                // An exception without a message shows nothing.
                                this.exception.message?.let {
                                    Toast.makeText(
                                        ExpressApplication.instance().applicationContext,
                                        it,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                    SingleResult.Error(this.exception)
                }
            }
        }
    }
}
