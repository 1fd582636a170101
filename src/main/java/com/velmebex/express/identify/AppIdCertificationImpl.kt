package com.velmebex.express.identify

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.person.api.PersonInfo
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.ApproveBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.EntryPointAccessors
import di.WarehouseApi
import kotlinx.coroutines.suspendCancellableCoroutine
import person.PersonApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges AppIdCertification to this app's person API and keeps the cached user profile's COD
 * registration flag in sync with the server.
 */
class AppIdCertificationImpl: AppIdCertification {

    /**
     * Resolved through the Hilt entry point on first access.
     */
    private val mUserCacheService: UserCacheService by lazy {
        EntryPointAccessors.fromApplication(
            ExpressApplication.instance(),
            WarehouseApi::class.java
        ).userCacheService()
    }

    private var mBody: ApproveBody? = null

    /**
     * Returns true only when the person-info call succeeds with business code 1 and the server
     * reports COD registration enabled. Every other outcome returns false, usually after a toast.
     */
    private suspend fun canOpenCod(): Boolean {
        val httpCall = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(PersonApi::class.java)
            .getPersonInfo()

        val handles = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val next: DoubleResult<*> = try {
            // Bridges the Retrofit callback into the coroutine. A non-2xx status or an empty body
            // resumes with HttpException, which ends up as DoubleResult.Error below.
            val result = suspendCancellableCoroutine<ResponseData<PersonInfo>> { continuation ->
                httpCall.enqueue(object : Callback<ResponseData<PersonInfo>> {
                    override fun onResponse(
                        call: Call<ResponseData<PersonInfo>>,
                        response: Response<ResponseData<PersonInfo>>
                    ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<PersonInfo>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A business-code handler is notified, but the response still counts as a success
            if (!handles.isNullOrEmpty()) {
                // Only the first handler matching both BIZ and this code runs. Its return value is
                // ignored here.
                val h = handles.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == result.code }
                h?.handle(result.code, result.message, result.data, httpCall.request())
            }
            // Any business code counts as Success at this stage. The check for code 1 happens when
            // converting to SingleResult.
            DoubleResult.Success(result.code, result.message, result.data)
        } catch (e: FlashErrorResponseX) {
            if (handles.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only NET handlers registered for this exact error code can change the outcome.
                // Without one, the error is a plain Fail.
                val h = handles.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (h == null) DoubleResult.Fail(e.code, e.message, e.data)
                else {
                    // The raw error body is parsed again so the handler gets the payload as a
                    // PersonInfo. It is round-tripped through JSON, so a null response or null
                    // data reaches the handler as null.
                    val response = Gson().fromJson<ResponseData<PersonInfo>>(
                        e.oriString,
                        object : TypeToken<ResponseData<PersonInfo>>() {}.type
                    )
                    val type = Gson().fromJson<PersonInfo>(
                        Gson().toJson(response?.data),
                        object : TypeToken<PersonInfo>() {}.type
                    )
                    when(h.handle(e.code, e.message, type, httpCall.request())) {
                        HandleType.RETRY -> {
                            //重试
                            try {
                                // A Retrofit Call runs only once, so the retry uses a clone of the
                                // original request.
                                val call = httpCall.clone()
                                for (header in httpCall.request().headers) {
                                    call.request().headers.add(header.first, header.second)
                                }
                                // The retry runs once, and its result bypasses the handlers. Its
                                // failure is reported as is.
                                val result = suspendCancellableCoroutine<ResponseData<PersonInfo>> { continuation ->
                                    call.enqueue(object : Callback<ResponseData<PersonInfo>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<PersonInfo>>,
                                            response: Response<ResponseData<PersonInfo>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<PersonInfo>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(result.code, result.message, result.data)
                            } catch (error: FlashErrorResponseX) {
                                DoubleResult.Fail(error.code, error.message, error.data)
                            } catch (ioe: IOException) {
                                DoubleResult.Error(ioe)
                            } catch (t: Throwable) {
                                DoubleResult.Error(t)
                            }
                        }
                        // The intercepted flag stops the error toast further down, so the handler
                        // owns the user feedback.
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply { intercepted = true }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        val single: SingleResult<*> = when (next) {
            is DoubleResult.Success -> {
                // Code 1 is the only business success. Any other code shows the server message and
                // fails.
                if (next.code == 1) {
                    SingleResult.Success(next.code, next.message, next.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        next.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(next.code, next.message, next.data)
                }
            }
            is DoubleResult.Fail -> {
                // A Fail already handled by an INTERCEPT handler stays silent.
                if (!next.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        next.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                SingleResult.Fail<PersonInfo>(next.code, next.message, null).apply {
                    intercepted = next.intercepted
                }
            }
            is DoubleResult.Error -> {
                val exception = next.exception
                when (exception) {
                    is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is CancellationException -> {
                        // java.util.concurrent.CancellationException is the type coroutine
                        // cancellation uses, so a cancelled call is only logged and shows no
                        // toast.
                        Log.e("jobcancel", "${httpCall.request().url} ${exception.message}")
                    }
                    else -> {
                        // Exceptions without a message fail silently.
                        exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                SingleResult.Error(exception)
            }
        }

        val service = EntryPointAccessors.fromApplication(
            ExpressApplication.instance(),
            WarehouseApi::class.java
        ).userCacheService()
        return if (single is SingleResult.Success && single.code == 1) {
            // The flag is written into the cached profile in place. With no cached common user,
            // nothing is stored, but the server value is still returned.
            val profile = service.commonUser()?.profile
            profile?.register_cod_enabled = (single.data as PersonInfo).register_cod_enabled
            (single.data as PersonInfo).register_cod_enabled
        } else {
            false
        }
    }

}
