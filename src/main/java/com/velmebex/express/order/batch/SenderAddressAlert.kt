package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * Asks for the sender address; its only button is handled by SenderAddressConfirm.
 */
class SenderAddressAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val alertBuilder = alert
        val t1: CharSequence = fragment.getString(R.string.pleaseFillSenderAddress)
        alertBuilder.message = t1
        val t2: String = fragment.getString(R.string.confirm)
        alertBuilder.positiveButton(t2, SenderAddressConfirm)
    }
}
