package com.velmebex.common.invoice.fh

import android.app.Activity
import android.content.DialogInterface

/** Confirming the success alert reports the new invoice to the list page (RESULT_OK) and closes the host. */
class InvoiceResultConfirmListener(private val fragment: FhInvoiceApplyFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.requireActivity().setResult(Activity.RESULT_OK)
        fragment.requireActivity().finish()
    }
}
