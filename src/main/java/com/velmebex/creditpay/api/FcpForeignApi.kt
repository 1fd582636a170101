package com.velmebex.creditpay.api

import android.content.Context
import android.os.Bundle

/**
 * What the credit-pay (FCP) module offers the rest of the app.
 */
interface FcpForeignApi {

    /** Signs in to credit pay with the user's open id and pin. */
    fun fcpLogin(body: OpenLoginBody)

    /** Opens the credit-pay home page. */
    fun start(context: Context)

    /** Opens the instalment choice for a scanned credit-pay code ([param]: the link's parameters). */
    fun toSelectInstalment(context: Context, param: Bundle)

    /** Opens the credit-pay scan result page for [code] (820001: credit pay not opened). */
    fun toFcpScanResult(context: Context, code: Int)

    /** Asks for the user's latest credit-pay payment, shown beside the ID code. */
    fun creditLatestPay(context: Context)

    /** Asks whether to call [phone] and, on yes, opens the dialer with it. */
    fun toCallPhoneDialog(context: Context, phone: String)
}
