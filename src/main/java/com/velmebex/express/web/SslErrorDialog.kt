/*
 * Applied to an AlertDialog.Builder to add the two buttons of an SSL error prompt; both listeners
 * use a safe call, so a null handler makes them no-ops.
 */
package com.velmebex.express.web

import android.webkit.SslErrorHandler
import androidx.appcompat.app.AlertDialog
import com.velmebex.express.my.R

internal class SslErrorDialog(
    private val handler: SslErrorHandler?
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(alert: AlertDialog.Builder) {
        alert
            .setNegativeButton(R.string.web_ssl_cancel) { _, _ -> handler?.cancel() }
            .setPositiveButton(R.string.web_ssl_confirm) { _, _ -> handler?.cancel() }
    }
}
