package com.velmebex.express.record

import com.velmebex.enterpriseuser.record.AlterParcelFragment
import com.velmebex.enterpriseuser.record.OrderDetailData

/**
 * The consumer's alter-parcel form: the enterprise form (AlterParcelFragment loads the order and
 * fills the fields), with what the consumer's submit (CAlterParcelFragment) sends besides: the
 * order's sender and its upcountry surcharge.
 */
open class BaseParcelFragment : AlterParcelFragment() {

    /** The order being changed, once loaded. */
    protected val mOrderData: OrderDetailData?
        @JvmName("orderData") get() = getMOrderData()

    /** The order's upcountry surcharge in cents: its "UPCOUNTRY_AMOUNT" amount. */
    protected val upCountryAmount: Int
        get() = mOrderData?.order_amounts?.firstOrNull { it.item == "UPCOUNTRY_AMOUNT" }?.amount?.toInt() ?: 0

    protected fun isUpCountry(): Boolean = upCountryAmount > 0

    @JvmName("isNumberText")
    protected fun isNumber(text: String): Boolean = text.isNumber()
}
