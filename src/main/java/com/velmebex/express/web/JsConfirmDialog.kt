/*
 * Adds confirm and cancel buttons that settle a JavaScript confirm's JsResult; cancel uses the
 * platform string, and a null result leaves both clicks without effect.
 */
package com.velmebex.express.web

import android.webkit.JsResult
import androidx.appcompat.app.AlertDialog
import com.velmebex.express.my.R

internal class JsConfirmDialog(
    private val result: JsResult?
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(alert: AlertDialog.Builder) {
        alert
            .setPositiveButton(R.string.web_ssl_confirm) { _, _ -> result?.confirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
    }
}
