package com.velmebex.creditpay.api

/**
 * What the credit-pay (FCP) module offers the rest of the app.
 */
interface FcpForeignApi {

    /** Signs in to credit pay with the user's open id and pin. */
    fun fcpLogin(body: OpenLoginBody)
}
