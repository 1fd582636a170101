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
import com.velmebex.enterpriseuser.record.ParcelListData
import com.velmebex.express.parcel.data.ParcelInfoListBody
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
import kotlin.coroutines.resumeWithException

class ParcelDataSource(
        private val retrofit: Retrofit
) {

    suspend fun parcelInfoList(body: ParcelInfoListBody): SingleResult<ParcelListData>{

        val call = retrofit.create(ParcelApi::class.java).parcelInfoList(body)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult: DoubleResult<ParcelListData> = try {
            val responseData = suspendCancellableCoroutine<ResponseData<ParcelListData>> {
                call.enqueue(object : Callback<ResponseData<ParcelListData>> {
                    override fun onResponse(call: Call<ResponseData<ParcelListData>>, response: Response<ResponseData<ParcelListData>>) {
                        val code = response.code()
                        // Only 2xx responses are read as a body. Any other status parses the error
                        // body into ResponseData and raises FlashErrorResponseX, so the NET
                        // handler lookup below can see it.
                        if (code in 200..299) {
                            val body = response.body()
                            if (body != null) {
                                it.resumeWith(Result.success(body))
                            } else {
                                // A 2xx response with no body is not a success. The exception
                                // falls through to the Throwable catch and becomes
                                // DoubleResult.Error.
                                it.resumeWithException(NullPointerException("Response's body is null!"))
                            }
                        } else {
                            it.resumeWithException(FlashErrorResponseX(call.request(), response, Gson().fromJson(response.errorBody()?.string(), object : TypeToken<ResponseData<ParcelListData>>() {}.type)))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ParcelListData>>, t: Throwable) {
                        it.resumeWithException(t)
                    }
                })
            }
            // A matching business-code handler is only notified; the original response is still returned
            if (!codeHandlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose handleCode equals the response code is called,
                // and its return value is ignored.
                codeHandlers.firstOrNull { item -> item.codeType == CodeType.BIZ && item.handleCode == responseData.code }
                        ?.handle(responseData.code, responseData.message, responseData.data, call.request())
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            // Only the first NET handler whose handleCode equals the failure code decides how the
            // failure is handled. With no match, the failure is returned as it is.
            val handler = codeHandlers.firstOrNull { item -> item.codeType == CodeType.NET && item.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data as? ParcelListData)
            } else {
                // The raw error text is parsed again so the handler receives typed data.
                // Converting data to JSON and back turns it into a ParcelListData even when Gson
                // first built it as a generic map.
                val responseData: ResponseData<ParcelListData>? = Gson().fromJson<ResponseData<ParcelListData>>(e.oriString, object : TypeToken<ResponseData<ParcelListData>>() {}.type)
                val handlerData = Gson().fromJson<ParcelListData>(Gson().toJson(responseData?.data), object : TypeToken<ParcelListData>() {}.type)
                when (handler.handle(e.code, e.message, handlerData, call.request())) {
                    // The request is sent again only once. A second FlashErrorResponseX becomes
                    // Fail directly and is never offered to a handler.
                    HandleType.RETRY -> {
                        try {
                            // Repeat the request, carrying over the original headers
                            val cloneCall = call.clone()
                            call.request().headers.forEach {
                                cloneCall.request().headers.add(it.first, it.second)
                            }
                            val responseData2 = suspendCancellableCoroutine<ResponseData<ParcelListData>> {
                                cloneCall.enqueue(object : Callback<ResponseData<ParcelListData>> {
                                    override fun onResponse(call: Call<ResponseData<ParcelListData>>, response: Response<ResponseData<ParcelListData>>) {
                                        val code = response.code()
                                        if (code in 200..299) {
                                            val body = response.body()
                                            if (body != null) {
                                                it.resumeWith(Result.success(body))
                                            } else {
                                                it.resumeWithException(NullPointerException("Response's body is null!"))
                                            }
                                        } else {
                                            it.resumeWithException(FlashErrorResponseX(call.request(), response, Gson().fromJson(response.errorBody()?.string(), object : TypeToken<ResponseData<ParcelListData>>() {}.type)))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<ParcelListData>>, t: Throwable) {
                                        it.resumeWithException(t)
                                    }
                                })
                            }

                            DoubleResult.Success(responseData2.code, responseData2.message, responseData2.data)
                        } catch (error: FlashErrorResponseX) {
                            DoubleResult.Fail(error.code, error.message, error.data as? ParcelListData)
                        } catch (error: IOException) {
                            DoubleResult.Error(error)
                        } catch (error: Throwable) {
                            DoubleResult.Error(error)
                        }
                    }
                    HandleType.INTERCEPT -> {
                        // Marking the result intercepted stops the Fail branch below from showing
                        // a toast for it.
                        DoubleResult.Fail(e.code, e.message, e.data as? ParcelListData).apply {
                            intercepted = true
                        }
                    }
                    else -> {
                        DoubleResult.Fail(e.code, e.message, e.data as? ParcelListData)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            // This also catches coroutine cancellation, because kotlin's CancellationException is
            // java.util.concurrent.CancellationException. Cancellation therefore becomes Error and
            // is only logged below.
            DoubleResult.Error(e)
        }

        return when (doubleResult) {
            is DoubleResult.Success -> {
                // A request that succeeded at HTTP level still counts as a failure unless the
                // business code is exactly 1. In that case its message is shown as a toast.
                if(doubleResult.code==1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if(!doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                // Fail results never carry data, even when the failed response included some.
                SingleResult.Fail<ParcelListData>(doubleResult.code, doubleResult.message, null).apply {
                    intercepted = doubleResult.intercepted
                }
            }
            is DoubleResult.Error -> {
                // Connection, lookup, socket and timeout failures show one generic network message
                // instead of the exception text.
                if (doubleResult.exception is SocketException || doubleResult.exception is UnknownHostException || doubleResult.exception is ConnectException || doubleResult.exception is TimeoutException) {
                    ExpressApplication.instance().applicationContext.apply {
                        Toast.makeText(this, getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                    }
                } else if (doubleResult.exception is CancellationException) {
                    Log.e("jobcancel", call.request().url.toString() + " " + doubleResult.exception.message)
                } else {
                    // Other errors show a toast only when the exception has a message.
                    doubleResult.exception.message?.let {
                        Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                    }
                }
                SingleResult.Error(doubleResult.exception)
            }
        }
    }
}
