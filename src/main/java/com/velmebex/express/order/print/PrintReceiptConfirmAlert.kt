/*
 * Adds one positive button to an Anko alert, labelled with the fragment's confirm string and
 * handled by PrintReceiptConfirmListener; no cancel button is added.
 */
package com.velmebex.express.order.print

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PrintReceiptConfirmAlert(private val fragment: BasePrintOrderFragment) : Function1<AlertBuilder<DialogInterface>, Unit> {

    override fun invoke(invoke: AlertBuilder<DialogInterface>) {
        with(invoke) {
            positiveButton(fragment.getString(R.string.confirm), PrintReceiptConfirmListener)
        }
    }
}
