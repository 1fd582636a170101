package com.velmebex.express.parcel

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
import com.velmebex.enterpriseuser.record.PhoneDetail
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

class ParcelDataSource(private val retrofit: Retrofit) {

    /**
     * Loads the phone detail for [pno], runs the matching code handlers on the outcome
     * and turns it into a [SingleResult], showing a toast or logging where needed.
     */
    suspend fun phoneDetail(pno: String): SingleResult<PhoneDetail> {
        val api: ParcelApi = retrofit.create(ParcelApi::class.java)
        val call: Call<ResponseData<PhoneDetail>> = api.phoneDetail(pno)

        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val successCode = 1
        val toast: Boolean = true
        val intercept: Boolean = true

        val result: DoubleResult<PhoneDetail> = try {
            val response = suspendCancellableCoroutine<ResponseData<PhoneDetail>> { continuation ->
                call.enqueue(ParcelApiCallback(continuation))
            }
            if (!handlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose code matches runs. Its return value is ignored,
                // so the response is still wrapped as a Success here.
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response.code }?.handle(
                    code = response.code,
                    message = response.message,
                    data = response.data,
                    request = call.request()
                )
            }
            // A delivered response counts as Success at this stage whatever its code. The code
            // check happens in the mapping below.
            DoubleResult.Success(
                code = response.code,
                message = response.message,
                data = response.data
            )
        } catch (x: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(
                    code = x.code,
                    message = x.message,
                    data = x.data as? PhoneDetail
                )
            } else {
                // Only a NET handler matching the error code applies. Without one the error
                // becomes a plain Fail.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == x.code }
                if (handler == null) {
                    DoubleResult.Fail(
                        code = x.code,
                        message = x.message,
                        data = x.data as? PhoneDetail
                    )
                } else {
                    // Hand the error body's data to the network code handler in the expected shape
                    val errorResponse: ResponseData<Any>? =
                        Gson().fromJson(x.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    // The JSON round trip turns the loosely typed error data into a PhoneDetail.
                    // Absent data serializes to "null" and yields null.
                    val handlerData: Any? =
                        Gson().fromJson(Gson().toJson(errorResponse?.data), object : TypeToken<PhoneDetail>() {}.type)
                    when (handler.handle(
                        code = x.code,
                        message = x.message,
                        data = handlerData,
                        request = call.request()
                    )) {
                        // RETRY sends a clone of the same request once. Its outcome is final and
                        // is not passed to the handlers again, though a non-success code still
                        // becomes a Fail below.
                        HandleType.RETRY -> try {
                            val retryCall = call.clone()
                            for (pair in call.request().headers) {
                                retryCall.request().headers.add(pair.first, pair.second)
                            }
                            val retryResponse = suspendCancellableCoroutine<ResponseData<PhoneDetail>> { continuation ->
                                retryCall.enqueue(ParcelRetryCallback(continuation))
                            }
                            DoubleResult.Success(
                                code = retryResponse.code,
                                message = retryResponse.message,
                                data = retryResponse.data
                            )
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(
                                code = retryError.code,
                                message = retryError.message,
                                data = retryError.data as? PhoneDetail
                            )
                        } catch (e: IOException) {
                            DoubleResult.Error(e)
                        } catch (t: Throwable) {
                            DoubleResult.Error(t)
                        }

                        // The intercepted flag suppresses the failure toast below and is carried
                        // onto the returned SingleResult.Fail.
                        HandleType.INTERCEPT -> DoubleResult.Fail(
                            code = x.code,
                            message = x.message,
                            data = x.data as? PhoneDetail
                        ).also { it.intercepted = true }

                        else -> DoubleResult.Fail(
                            code = x.code,
                            message = x.message,
                            data = x.data as? PhoneDetail
                        )
                    }
                }
            }
        } catch (x: IOException) {
            DoubleResult.Error(x)
        } catch (t: Throwable) {
            DoubleResult.Error(t)
        }

        //统一的成功失败处理
        return when (result) {
            is DoubleResult.Success -> {
                // A delivered response with a code other than 1, e.g. 0, shows its message and
                // becomes a Fail that keeps the data.
                if (result.code != successCode) {
                    if (toast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(
                        code = result.code,
                        message = result.message,
                        data = result.data
                    )
                } else {
                    SingleResult.Success(
                        code = result.code,
                        message = result.message,
                        data = result.data
                    )
                }
            }

            is DoubleResult.Fail -> {
                if (toast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }
                // Data is never passed on for a failure, even when the error body carried some.
                SingleResult.Fail<PhoneDetail>(
                    code = result.code,
                    message = result.message,
                    data = null
                ).also { it.intercepted = result.intercepted }
            }

            is DoubleResult.Error -> {
                // Only network-unreachable exceptions get the generic message. Other exceptions
                // show their own message.
                if (intercept) {
                    val t = result.exception
                    when (t) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            val message = context.getString(ResourceIds.string.network_is_unreachable, Toast.LENGTH_LONG)
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }

                        is CancellationException -> {
                            // Cancellation is only logged, never shown to the user.
                            Log.e("jobcancel", "${call.request().url} ${t.message}")
                        }

                        else -> {
                            // An exception without a message shows no toast.
                            t.message?.also {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }

    }
}
