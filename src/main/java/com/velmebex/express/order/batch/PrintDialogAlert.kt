package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * Confirm goes to PrintDialogConfirmClick with the fragment; cancel goes to
 * PrintDialogCancelClick, which takes no fragment.
 */
class PrintDialogAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val alertBuilder = alert
        val t1: String = fragment.getString(R.string.confirm)
        alertBuilder.positiveButton(t1, PrintDialogConfirmClick(fragment))
        val t2: String = fragment.getString(R.string.cancel)
        alertBuilder.negativeButton(t2, PrintDialogCancelClick)
    }
}
