/*
 * Adds a single Confirm button, wired to PrintConfirmClick for the given fragment, to an Anko
 * alert; no message or negative button is set here.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PrintConfirmAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(fragment.getString(R.string.confirm), PrintConfirmClick(fragment))
    }
}
