package com.velmebex.common.invoice.fh

import com.velmebex.common.invoice.InvoiceFragment

/** The invoice list page of the "fh" form: the standard page, with its requests swapped by the subclass. */
open class InvoiceBaseFragment : InvoiceFragment() {
    /** 0 lists the parcels still to invoice, 1 the ones already invoiced. */
    @JvmName("invoiceListMode")
    fun isEnable(): Int = isEnable
}
