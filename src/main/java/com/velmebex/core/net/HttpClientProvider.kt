package com.velmebex.core.net

import com.velmebex.express.network.SessionInterceptor
import com.velmebex.express.user.api.UserCacheService
import okhttp3.OkHttpClient

/**
 * The one OkHttpClient the screens build their Retrofit clients on, so they share its
 * connection pool and threads. It sends the signed-in session (SessionInterceptor).
 */
object HttpClientProvider {

    @get:JvmName("clientInstance")
    val clientInstance: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(SessionInterceptor(UserCacheService.INITIALIZER)).build()
    }

    fun getClientInstance(): OkHttpClient = clientInstance
}
