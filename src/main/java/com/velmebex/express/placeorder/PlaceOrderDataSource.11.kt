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
import com.velmebex.enterpriseuser.record.WareHouseBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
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
 * selectWareHouse sends its request through retrofit2.
 */
class PlaceOrderDataSource(
    private val retrofit: Retrofit,
    private val retrofit2: Retrofit
) {


    /**
     * Loads the warehouse for pno through retrofit2. HTTP, network and parsing errors come back as
     * Fail or Error rather than being thrown.
     */
    suspend fun selectWareHouse(pno: String): SingleResult<WareHouseBean> {
        val api = retrofit2.create(PlaceOrderApi::class.java)
        val call = api.selectWareHouse(pno)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<WareHouseBean> = try {
            suspendCancellableCoroutine<ResponseData<WareHouseBean>>
            {
                call.enqueue(object : Callback<ResponseData<WareHouseBean>> {
                    override fun onResponse(
                        call: Call<ResponseData<WareHouseBean>>,
                        response: Response<ResponseData<WareHouseBean>>
                    ) {
                        val body = response.body()
                        // A 2xx response with an empty body is treated like an HTTP error. The raw
                        // error body is kept so a NET handler can parse it.
                        if (response.isSuccessful && body != null) {
                            it.resume(body)
                        } else {
                            it.resumeWithException(
                                FlashErrorResponseX(
                                    response.code(),
                                    response.message(),
                                    response.errorBody()?.string()
                                )
                            )
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<WareHouseBean>>, t: Throwable) {
                        // Transport failures such as IO errors, timeouts or cancellation become
                        // DoubleResult.Error through the outer catches.
                        it.resumeWithException(t)
                    }
                })
            }.let {
                // BIZ handlers are matched by the body's code on an HTTP success. Their return
                // value is ignored, so the result stays Success and a code other than 1 is still
                // toasted below.
                codeHandlers.firstOrNull { c -> c.codeType == CodeType.BIZ && c.handleCode == it.code }
                    ?.handle(it.code, it.message, it.data, call.request())
                DoubleResult.Success(it.code, it.message, it.data)
            }
        } catch (e: FlashErrorResponseX) {
            if (codeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean)
            } else {
                // NET handlers are matched by the HTTP status code. An error with no matching
                // handler, or with no handlers at all, becomes a plain Fail.
                val handler = codeHandlers.firstOrNull { c -> c.codeType == CodeType.NET && c.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean)
                } else {
                    // The handler gets the data of the error body, parsed as the expected type
                    val responseData = Gson().fromJson<ResponseData<WareHouseBean>>(
                        e.oriString,
                        object : TypeToken<ResponseData<WareHouseBean>>() {}.type
                    )
                    // This JSON round trip turns the parsed data into a WareHouseBean. A missing
                    // body or data field serialises to "null" and yields null data for the
                    // handler.
                    val data = Gson().fromJson<WareHouseBean>(
                        Gson().toJson(responseData?.data),
                        object : TypeToken<WareHouseBean>() {}.type
                    )
                    when (handler.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            // Repeat the request once with the same headers
                            try {
                                // A Retrofit Call can run only once, so the retry needs a clone.
                                val retryCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    retryCall.request().headers.add(name, value)
                                }
                                // The retry's outcome is never passed back to the handlers, so at
                                // most one retry happens per call.
                                val retryData = suspendCancellableCoroutine<ResponseData<WareHouseBean>>
                                {
                                    retryCall.enqueue(object : Callback<ResponseData<WareHouseBean>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<WareHouseBean>>,
                                            response: Response<ResponseData<WareHouseBean>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                it.resume(body)
                                            } else {
                                                it.resumeWithException(
                                                    FlashErrorResponseX(
                                                        response.code(),
                                                        response.message(),
                                                        response.errorBody()?.string()
                                                    )
                                                )
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<WareHouseBean>>, t: Throwable) {
                                            it.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? WareHouseBean)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }

                        // The intercepted flag suppresses the Fail toast below and is carried over
                        // to the SingleResult.
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean).apply {
                            intercepted = true
                        }

                        else -> DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }


        // Every outcome except success, an intercepted Fail or a cancellation shows a long toast
        // on the application context.
        return when (result) {
            is DoubleResult.Success -> {
                // 1 is the success code
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }

            is DoubleResult.Error -> {
                // Connectivity errors show a generic unreachable-network message instead of the
                // exception text.
                if (result.exception is SocketException ||
                    result.exception is UnknownHostException ||
                    result.exception is ConnectException ||
                    result.exception is TimeoutException
                ) {
                    ExpressApplication.instance().applicationContext.let { context ->
                        Toast.makeText(
                            context,
                            context.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (result.exception is CancellationException) {
                    // A cancelled job is only logged with the request URL, never toasted.
                    Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                } else {
                    // An exception without a message shows no toast.
                    result.exception.message?.let {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                SingleResult.Error(result.exception)
            }

            is DoubleResult.Fail -> {
                if (!result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Unlike a business-code Fail, this Fail always drops the data.
                SingleResult.Fail(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }

            }
        }
    }
}
