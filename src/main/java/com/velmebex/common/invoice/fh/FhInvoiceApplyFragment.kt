/*
 * Swaps the apply page's create request for the home variant. When that result arrives as a
 * success, it shows CreateInvoiceResultAlert over the host activity.
 */
package com.velmebex.common.invoice.fh

import com.velmebex.common.invoice.InvoiceApplyFragment
import com.velmebex.express.invoice.InvoiceData
import com.velmebex.express.network.result.ResultObserver
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.alert
import result.onSuccess

/** The application page of the "fh" form: the same form, submitted as a home invoice. */
@AndroidEntryPoint(InvoiceApplyFragment::class)
class FhInvoiceApplyFragment : Hilt_FhInvoiceApplyFragment() {

    override fun createInvoice(invoiceData: InvoiceData) {
        mViewModel.homeCreateInvoice(invoiceData)
    }

    override fun createInvoiceResult() {
        // Observed with the fragment as lifecycle owner, so the alert appears only while the
        // fragment is started.
        mViewModel.getHomeCreateInvoice().observe(this, ResultObserver {
            onSuccess(it) { requireActivity().alert(CreateInvoiceResultAlert(this@FhInvoiceApplyFragment)).show() }
        })
    }
}
