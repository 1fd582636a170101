package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * Adds only a confirm button bound to this fragment. It sets no message.
 */
class SubmitConfirmAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val alertBuilder = alert
        val t1: String = fragment.getString(R.string.confirm)
        alertBuilder.positiveButton(t1, SubmitConfirmClick(fragment))
    }
}
