/*
 * Adds confirm and cancel buttons to an Anko alert: confirm hands the fragment to
 * BatchFirstConfirmAction, while cancel uses BatchFirstCancelAction, which takes no arguments.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class BatchFirstConfirmAlert(private val batchFragment: BatchFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        // getString needs the fragment to be attached when the alert is built.
        builder.positiveButton(batchFragment.getString(R.string.confirm), BatchFirstConfirmAction(batchFragment))
        builder.negativeButton(batchFragment.getString(R.string.cancel), BatchFirstCancelAction)
    }
}
