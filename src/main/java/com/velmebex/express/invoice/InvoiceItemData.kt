package com.velmebex.express.invoice

/**
 * One pickup day of parcels that can be (or were) invoiced: its id, total amount (in cents),
 * pickup time (seconds) and the parcels of that day. [selected] is the screen's check mark.
 */
data class InvoiceItemData(
    val id: String,
    val total_amount: Int,
    val business_time: Long,
    val customer_invoice_details: List<CustomerInvoiceDetail>?,
    var selected: Boolean = false
) {
    /** The same check mark under the name the "fh" screen uses. */
    var isSelected: Boolean
        @JvmName("isSelectedMark") get() = selected
        @JvmName("setSelectedMark") set(value) {
            selected = value
        }
}
