package com.velmebex.express.identify

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope

import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.ApproveInfo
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

import me.yokeyword.fragmentation.SupportActivity

import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppIdCertificationImpl : AppIdCertification {

    override fun skip(activity: SupportActivity) {
        // The block waits until the activity is at least CREATED, and canOpenCod finishes before
        // the main screen opens and this activity closes.
        activity.lifecycleScope.launchWhenCreated {
            canOpenCod()
            // 进入主页面
            activity.startActivity<UserMainActivity>()
            activity.finish()
        }
    }

    override suspend fun searchApprove(): ApproveInfo? {
        val service = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build().create(IdentifyService::class.java)
        val call = service.searchApprove()
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            // The body is passed on as is. A null body then fails the cast below and ends up in
            // the Throwable branch as an Error.
            val data = suspendCancellableCoroutine<ResponseData<ApproveInfo>?> { continuation ->
                call.enqueue(object : Callback<ResponseData<ApproveInfo>> {
                    override fun onResponse(
                        call: Call<ResponseData<ApproveInfo>>,
                        response: Response<ResponseData<ApproveInfo>>
                    ) {
                        continuation.resume(response.body())
                    }

                    override fun onFailure(call: Call<ResponseData<ApproveInfo>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            } as ResponseData<ApproveInfo>
            // 业务码处理器只做通知，结果照常返回
            if (!handlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose code matches is notified, and its return value
                // is ignored.
                val handler = handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                handler?.handle(data.code, data.message, data.data, call.request())
            }
            // A response is a Success whatever its business code; the code is checked only when
            // the SingleResult is built.
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (error: FlashErrorResponseX) {
            val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
            if (handler == null) {
                DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                // 解析原始报文，交给网络码处理器决定后续处理
                val response = Gson().fromJson<ResponseData<Any>>(
                    error.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                // Round-tripping through JSON turns the payload into plain Gson maps, lists and
                // primitives, so the handler never sees a typed model.
                val handlerData = Gson().fromJson<Any>(
                    Gson().toJson(response?.data),
                    object : TypeToken<Any>() {}.type
                )
                // The network-code handler decides the outcome. RETRY repeats the request once,
                // INTERCEPT fails quietly, and any other result fails with a toast.
                when (handler.handle(error.code, error.message, handlerData, call.request())) {
                    HandleType.RETRY -> try {
                        // Retrofit refuses to enqueue a Call twice, so the retry runs on a clone,
                        // which is built for the same request.
                        val retryCall = call.clone()
                        for ((name, value) in call.request().headers) {
                            retryCall.request().headers.add(name, value)
                        }
                        val retryData = suspendCancellableCoroutine<ResponseData<ApproveInfo>?> { continuation ->
                            retryCall.enqueue(object : Callback<ResponseData<ApproveInfo>> {
                                override fun onResponse(
                                    call: Call<ResponseData<ApproveInfo>>,
                                    response: Response<ResponseData<ApproveInfo>>
                                ) {
                                    continuation.resume(response.body())
                                }

                                override fun onFailure(call: Call<ResponseData<ApproveInfo>>, t: Throwable) {
                                    continuation.resumeWithException(t)
                                }
                            })
                        } as ResponseData<ApproveInfo>
                        DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                    } catch (retryError: FlashErrorResponseX) {
                        DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                    } catch (e: IOException) {
                        DoubleResult.Error(e)
                    } catch (e: Throwable) {
                        DoubleResult.Error(e)
                    }
                    // The intercepted flag suppresses the failure toast further down and is copied
                    // into the SingleResult.
                    HandleType.INTERCEPT -> DoubleResult.Fail(error.code, error.message, error.data).apply {
                        intercepted = true
                    }
                    else -> DoubleResult.Fail(error.code, error.message, error.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        val singleResult = when (doubleResult) {
            is DoubleResult.Success -> {
                // Only code 1 counts as success. Any other code shows the server message and
                // yields no data.
                if (doubleResult.code == 1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        doubleResult.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                // 被处理器拦截的失败不再提示
                if (!doubleResult.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        doubleResult.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Payload data is dropped on failure; only the code and message are kept.
                SingleResult.Fail(doubleResult.code, doubleResult.message, null).apply {
                    intercepted = doubleResult.intercepted
                }
            }
            is DoubleResult.Error -> {
                val exception = doubleResult.exception
                // Connectivity errors show one generic unreachable-network message instead of the
                // exception text.
                if (exception is SocketException || exception is UnknownHostException
                    || exception is ConnectException || exception is TimeoutException
                ) {
                    val applicationContext = ExpressApplication.instance().applicationContext
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.network_is_unreachable, 1),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (exception is CancellationException) {
                    // Coroutine cancellation also arrives here, because the coroutines library
                    // aliases this Java type, so it is logged without a toast.
                    Log.e("jobcancel", "${call.request().url} ${exception.message}")
                } else {
                    // An error without a message fails silently.
                    exception.message?.let {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                SingleResult.Error(exception)
            }
        }
        return singleResult.let {
            when (it) {
                is SingleResult.Fail,
                is SingleResult.Error -> null
                is SingleResult.Success -> {
                    // Fail, Error and any non-1 code all collapse to null, so callers cannot tell
                    // them apart.
                    if (it.code == 1) it.data else null
                }
            }
        }
    }

}
