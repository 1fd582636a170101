package com.velmebex.creditpay.api

/**
 * The cached credit-pay (FCP) login.
 */
interface FcpCacheApi {

    /** Forgets the cached credit-pay login. */
    fun clearFcpLogin()
}
