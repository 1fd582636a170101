/*
 * Fills an Anko alert for confirming the order: the positive button calls confirmOrderListener for
 * the given fragment, and the negative button calls cancelOrderListener.
 */
package com.velmebex.common.call

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class OrderConfirmAlert(
        private val fragment: CallCourierFragment
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton(R.string.confirm_order, confirmOrderListener(fragment))
        builder.negativeButton(R.string.cancel, cancelOrderListener)
    }
}
