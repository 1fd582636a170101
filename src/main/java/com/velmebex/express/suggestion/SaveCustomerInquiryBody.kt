package com.velmebex.express.suggestion

/**
 * A receiver's report that a parcel shown as signed never reached them (the "not received" action
 * of the received-parcel lists and searches).
 */
data class SaveCustomerInquiryBody(
    val pno: String
)
