package com.velmebex.common.coupon

import android.net.Uri
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import java.io.IOException

/** The coupon data source over its server; the component builds it from integralRetrofit, autoUserRetrofit, flashGetWayRetrofit. */
class CouponDataSource(private val integralRetrofit: Retrofit, private val autoUserRetrofit: Retrofit, private val flashGetWayRetrofit: Retrofit) {

    suspend fun couponBalance(): SingleResult<CouponBalance> =
        integralRetrofit.create(CouponApi::class.java).couponBalance().singleResult()

    suspend fun moneyBalance(): SingleResult<MoneyBalance> =
        autoUserRetrofit.create(CouponApi::class.java).moneyBalance().singleResult()

    /**
     * Asks for an upload address for [key], PUTs the photo at [uri] there and gives back the object
     * key; a refused PUT or an unreadable photo fails with its message.
     */
    suspend fun getOssKey(key: String, uri: Uri): SingleResult<String?> {
        val result = autoUserRetrofit.create(CouponApi::class.java).getOssKey(key).singleResult()
        when (result) {
            is SingleResult.Fail -> return SingleResult.Fail<String?>(result.code, result.message, result.data).apply { intercepted = result.intercepted }
            is SingleResult.Error -> return SingleResult.Error(result.exception)
            is SingleResult.Success -> Unit
        }
        val item = result.data!!
        return withContext(Dispatchers.IO) {
            try {
                val bytes = ExpressApplication.instance().contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: throw IOException("Cannot read $uri")
                val request = Request.Builder().url(item.put_url!!)
                    .put(bytes.toRequestBody("image/jpeg".toMediaType())).build()
                HttpClientProvider.getClientInstance().newCall(request).execute().use { response ->
                    if (response.isSuccessful) SingleResult.Success<String?>(result.code, result.message, item.object_key)
                    else SingleResult.Fail<String?>(response.code, response.message, null)
                }
            } catch (e: IOException) {
                SingleResult.Error(e)
            }
        }
    }

    /** Makes the uploaded object the user's avatar; the answer is the avatar's address. */
    suspend fun imgUpload(objectKey: String): SingleResult<String> =
        autoUserRetrofit.create(CouponApi::class.java).imgUpload(objectKey).singleResult()

    suspend fun openScreenPage(): SingleResult<ScreenPage> =
        flashGetWayRetrofit.create(CouponApi::class.java).openScreenPage().singleResult(toastFail = false, toastError = false)
}
