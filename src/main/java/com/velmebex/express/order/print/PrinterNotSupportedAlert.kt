/*
 * Configures an Anko alert, passed in as a function, that tells the user the printer is
 * unsupported and offers one confirm button.
 */
package com.velmebex.express.order.print

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PrinterNotSupportedAlert(private val fragment: BasePrintOrderFragment) :
    (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.message = fragment.getString(R.string.printer_not_support)
        // The empty click handler adds no action of its own.
        alert.positiveButton(
            fragment.getString(R.string.confirm)
        ) { }
    }
}
