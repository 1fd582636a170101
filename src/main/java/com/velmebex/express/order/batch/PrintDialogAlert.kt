/*
 * Fills an Anko alert with a Confirm button, bound to PrintDialogConfirmClick for the fragment,
 * and a Cancel button that uses the shared PrintDialogCancelClick handler, which takes no
 * fragment.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PrintDialogAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(fragment.getString(R.string.confirm), PrintDialogConfirmClick(fragment))
        alert.negativeButton(fragment.getString(R.string.cancel), PrintDialogCancelClick)
    }
}
