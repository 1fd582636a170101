package com.velmebex.express.identify

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.UploadBody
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
import retrofit2.converter.gson.GsonConverterFactory

class AppIdCertificationImpl : AppIdCertification {

 override suspend fun requestUploadImage(filename: String?, imagePath: String?): UploadBody? {
     // A null filename returns null before any request is built.
     filename ?: return null
        val responseDataCall = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build()
            .create(IdentifyService::class.java)
            .upLoadPhoto(filename)
    // Handlers are read once and used for both the success path and the error path.
    val  appConfig  = AppConfigHolder.appConfig()
    val  handlers = appConfig.specifiedCodeHandlers()
    val doubleResult = try {
        // Enqueue the call and suspend until its callback delivers the body or an error
        val response = suspendCancellableCoroutine<ResponseData<UploadBody>> { continuation ->
            responseDataCall.enqueue(object : Callback<ResponseData<UploadBody>> {
                override fun onResponse(
                    call: Call<ResponseData<UploadBody>>,
                    response: Response<ResponseData<UploadBody>>,
                ) {
                    val body = response.body()
                    // A non-2xx status or an empty body becomes an HttpException. It reaches the
                    // Throwable branch as an Error, not a Fail.
                    if (response.isSuccessful && body != null) {
                        continuation.resume(body)
                    } else {
                        continuation.resumeWithException(HttpException(response))
                    }
                }

                override fun onFailure(call: Call<ResponseData<UploadBody>>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
        }
        // A BIZ handler only observes a parsed body whose code matches. Its HandleType is ignored
        // here and the result stays Success.
        if (!handlers.isNullOrEmpty()) {
            val handler =
                handlers.find {
                    it.codeType == CodeType.BIZ
                            && it.handleCode == response.code }
            handler?.handle(response.code, response.message, response.data, responseDataCall.request())
        }
          DoubleResult.Success(response.code, response.message, response.data)
    } catch (e: FlashErrorResponseX) {
        if (handlers.isEmpty()) {
  DoubleResult.Fail(e.code, e.message, e.data)
        } else {
            val handler =
                handlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // The raw error text is parsed again so the handler gets typed data. A JSON round
                // trip of body.data turns it into an UploadBody.
                val body = Gson().fromJson<ResponseData<UploadBody>>(
                    e.oriString,
                    object : TypeToken<ResponseData<UploadBody>>() {}.type,
                )
                val data = Gson().fromJson<UploadBody>(
                    Gson().toJson(body?.data),
                    object : TypeToken<UploadBody>() {}.type,
                )
                val action =
                    handler.handle(e.code, e.message, data, responseDataCall.request())
                when (action) {
                    // Marking the result as intercepted stops the failure toast further down.
                    HandleType.INTERCEPT -> DoubleResult.Fail(
                        e.code,
                        e.message,
                        e.data,
                    ).also { it.intercepted = true }

                    HandleType.RETRY -> {
                        try {
                            // A Retrofit Call can run only once, so the retry uses a clone.
                            // Handlers are not consulted again, so it retries at most once.
                            val requestCall = responseDataCall.clone()
                            responseDataCall.request().headers.forEach {
                                requestCall.request().headers.add(it.first, it.second)
                            }
                            val retryResponse = suspendCancellableCoroutine<ResponseData<UploadBody>> { continuation ->
                                requestCall.enqueue(object : Callback<ResponseData<UploadBody>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<UploadBody>>,
                                        response: Response<ResponseData<UploadBody>>,
                                    ) {
                                        val retryBody = response.body()
                                        if (response.isSuccessful && retryBody != null) {
                                            continuation.resume(retryBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<UploadBody>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryResponse.code, retryResponse.message, retryResponse.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(exception = retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(exception = retryError)
                        }
                    }

                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        }
    } catch (e: IOException) {
        DoubleResult.Error(exception = e)
    } catch (e: Throwable) {
        DoubleResult.Error(exception = e)
    }
    // Only code 1 counts as success. Any other parsed code shows the server message and becomes a
    // Fail.
    val singleResult = when (doubleResult) {
        is DoubleResult.Success -> if (doubleResult.code == 1) {
            SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
        } else {
            Toast.makeText(
                ExpressApplication.instance().applicationContext,
                doubleResult.message, Toast.LENGTH_LONG,
            ).show()
            SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
        }

        is DoubleResult.Fail -> {
            if (!doubleResult.intercepted) {
                Toast.makeText(
                    ExpressApplication.instance().applicationContext,
                    doubleResult.message, Toast.LENGTH_LONG,
                ).show()
            }
            // Fail results drop the payload and keep only code, message and the intercepted flag.
            SingleResult.Fail<UploadBody>(doubleResult.code, doubleResult.message, null)
                .also { it.intercepted = doubleResult.intercepted }
        }

        is DoubleResult.Error -> {
            // Connection-level errors show a generic unreachable text instead of the exception
            // message.
            when (val exception = doubleResult.exception) {
                is SocketException,
                is UnknownHostException,
                is ConnectException,
                is TimeoutException -> {
                    val applicationContext: Context = ExpressApplication.instance().applicationContext
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(
                            ResourceIds.string.network_is_unreachable,
                            Toast.LENGTH_LONG,
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                }
                is CancellationException -> {
                    Log.e(("jobcancel"), responseDataCall.request().url.toString() + " " + exception.message)
                }
                else -> exception.message?.let {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        it, Toast.LENGTH_LONG,
                    ).show()
                }
            }
            SingleResult.Error(doubleResult.exception)
        }
    }
    // The caller gets data only for code 1. Every failure, interception or error returns null, so
    // the caller cannot tell them apart.
    return singleResult.let { result ->
        when (result) {
            is SingleResult.Success ->  if (result.code == 1) result.data as UploadBody? else null
            else -> null
        }
    }
}
}
