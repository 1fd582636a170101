/*
 * Builds the Anko alert shown after an invoice is submitted: a success message and a confirm
 * button handled by InvoiceResultConfirmListener for the given fragment.
 */
package com.velmebex.common.invoice.fh

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class CreateInvoiceResultAlert(private val fragment: FhInvoiceApplyFragment): (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.message = fragment.getString(R.string.commit_success)
        builder.positiveButton(fragment.getString(R.string.confirm), InvoiceResultConfirmListener(fragment))
    }
}
