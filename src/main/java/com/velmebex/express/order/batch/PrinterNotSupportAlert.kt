/*
 * Builds an Anko alert saying the printer is unsupported. The fragment is used only to read
 * strings, and the single Confirm button uses the shared PrinterNotSupportConfirm handler.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PrinterNotSupportAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.message = fragment.getString(R.string.printer_not_support)
        alert.positiveButton(fragment.getString(R.string.confirm), PrinterNotSupportConfirm)
    }
}
