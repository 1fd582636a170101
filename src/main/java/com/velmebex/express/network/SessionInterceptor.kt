package com.velmebex.express.network

import com.velmebex.express.user.api.UserCacheService
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the signed-in session with every request: the header [SESSION_HEADER] carries the session id
 * that the login answer gave and the user cache keeps with the user (consumer first, then KA). While
 * nobody is signed in the request goes out unchanged.
 */
class SessionInterceptor(private val userCacheService: () -> UserCacheService) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val cache = userCacheService()
        val session = cache.commonUser()?.session_id ?: cache.kaUser()?.session_id
        val request = chain.request()
        return chain.proceed(
            if (session.isNullOrEmpty()) request else request.newBuilder().header(SESSION_HEADER, session).build()
        )
    }

    companion object {
        const val SESSION_HEADER = "X-Session-Id"
    }
}
