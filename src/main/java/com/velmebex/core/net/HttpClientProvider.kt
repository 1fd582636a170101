package com.velmebex.core.net

import okhttp3.OkHttpClient

/**
 * The one OkHttpClient the screens build their Retrofit clients on, so they share its
 * connection pool and threads.
 */
object HttpClientProvider {

    @get:JvmName("clientInstance")
    val clientInstance: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    fun getClientInstance(): OkHttpClient = clientInstance
}
