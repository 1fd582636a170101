package com.velmebex.express.parcel

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.enterpriseuser.record.CheckCodMsg
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.express.parcel.data.CheckCodReturnBoy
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
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ParcelDataSource @Inject constructor(
        @FlashGetWayRetrofit private val wayRetrofit: Retrofit
){


    /**
     * Maps the transport-level DoubleResult onto a SingleResult and shows the user a toast for
     * every outcome except success, intercepted failures and cancellation.
     */
    suspend fun checkCodSigneRefund(body: CheckCodReturnBoy): SingleResult<CheckCodMsg>{
        val call = wayRetrofit.create(ParcelApi::class.java).checkCodSigneRefund(body)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val checkCodsigneResult = getCheckCodSigneRefundResult(call, codeHandlers)
        return when (checkCodsigneResult) {
            is DoubleResult.Success -> {
                // code 1 marks a successful business response
                if (checkCodsigneResult.code == 1) {
                    SingleResult.Success<CheckCodMsg>(checkCodsigneResult.code, checkCodsigneResult.message, checkCodsigneResult.data)
                } else {
                    // A delivered response whose code is not 1 becomes Fail but keeps its data.
                    Toast.makeText(ExpressApplication.instance().applicationContext, checkCodsigneResult.message, Toast.LENGTH_LONG).show()
                    SingleResult.Fail<CheckCodMsg>(checkCodsigneResult.code, checkCodsigneResult.message, checkCodsigneResult.data)
                }
            }
            is DoubleResult.Fail -> {
                // Intercepted failures were already dealt with by a code handler, so no toast is
                // shown.
                if (!checkCodsigneResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, checkCodsigneResult.message, Toast.LENGTH_LONG).show()
                }
                // The intercepted flag is carried over so callers can also stay silent.
                SingleResult.Fail<CheckCodMsg>(checkCodsigneResult.code, checkCodsigneResult.message, null).apply {
                    intercepted = checkCodsigneResult.intercepted
                }
            }
            is DoubleResult.Error -> {
                val exception = checkCodsigneResult.exception
                if (exception is SocketException || exception is UnknownHostException
                        || exception is ConnectException || exception is TimeoutException) {
                    val applicationContext = ExpressApplication.instance().applicationContext
                    Toast.makeText(applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                } else if (exception is CancellationException) {
                    Log.e("jobcancel", "${call.request().url()} ${exception.message}")
                } else {
                    // Exceptions without a message show nothing.
                    exception.message?.let {
                        Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                    }
                }
                SingleResult.Error(exception)
            }
        }
    }

    private suspend fun getCheckCodSigneRefundResult(
            call: Call<ResponseData<CheckCodMsg>>,
            codeHandlers: List<CodeHandler>
    ) : DoubleResult<CheckCodMsg> {
        return try {
            val data = call.awaitResponse()
            // A matching BIZ handler runs only for its side effects; its return value is ignored
            // and the result stays Success.
            if (!codeHandlers.isNullOrEmpty()) {
                codeHandlers.find { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                        ?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch(e: FlashErrorResponseX){
            // With no handlers configured, every error response is a plain Fail.
            if (codeHandlers.isEmpty()) {
                return DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data)
            }
            // Only a NET handler whose code matches the error code applies; otherwise this is a
            // plain Fail.
            val handler = codeHandlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                    ?: return DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data)
            // The raw error body is parsed again so the handler receives typed data; a missing
            // body or data gives the handler null.
            val errorData: ResponseData<CheckCodMsg>? = Gson().fromJson(e.oriString,
                    object : TypeToken<ResponseData<CheckCodMsg>>() {}.type)
            val handlerData: CheckCodMsg? = Gson().fromJson(Gson().toJson(errorData?.data),
                    object : TypeToken<CheckCodMsg>() {}.type)
            when (handler.handle(e.code, e.message, handlerData, call.request())) {
                // RETRY makes exactly one more attempt. Its outcome replaces the original one, and
                // no handler is consulted for it.
                HandleType.RETRY -> try {
                    val cloneRequest = call.clone()
                    call.request().headers().forEach {
                        cloneRequest.request().headers().add(it.first, it.second)
                    }
                    cloneRequest.awaitResponse().run {
                        DoubleResult.Success(code, message, data)
                    }
                } catch (retryError: FlashErrorResponseX) {
                    DoubleResult.Fail<CheckCodMsg>(retryError.code, retryError.message, retryError.data)
                } catch (retryError: IOException) {
                    DoubleResult.Error(retryError)
                } catch (retryError: Throwable) {
                    DoubleResult.Error(retryError)
                }
                // INTERCEPT marks the failure so that checkCodSigneRefund suppresses its toast.
                HandleType.INTERCEPT -> DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data).apply { intercepted = true }
                else -> DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data)
            }
        } catch (e: IOException){
            DoubleResult.Error(e)
        } catch(e: Throwable){
            DoubleResult.Error(e)
        }
    }

    // Suspends until the call completes and hands back its response body
    private suspend fun <T> Call<T>.awaitResponse(): T = suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val responseBody = response.body()
                // Success needs both a 2xx status and a non-null body; anything else resumes with
                // HttpException.
                if (response.isSuccessful && responseBody != null) {
                    continuation.resume(responseBody)
                } else {
                    continuation.resumeWithException(HttpException(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                continuation.resumeWithException(t)
            }
        })
    }


}
