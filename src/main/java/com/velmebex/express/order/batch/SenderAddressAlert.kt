/*
 * Builds an Anko alert asking the user to fill in the sender address. The fragment is used only
 * for strings, and Confirm uses the shared SenderAddressConfirm handler.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class SenderAddressAlert(private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.message = fragment.getString(R.string.pleaseFillSenderAddress)
        alert.positiveButton(fragment.getString(R.string.confirm), SenderAddressConfirm)
    }
}
