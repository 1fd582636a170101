package com.velmebex.express.main

import com.velmebex.enterpriseuser.main.OrderListPreviewFragment
import com.velmebex.express.placeorder.CReceiverFillFragment

/**
 * The consumer's list of the parcels of an order being placed: the same preview as the enterprise
 * one (re-priced for a new sender, a parcel deleted, the list returned), a parcel edited in the
 * consumer's receiver form.
 */
class RateListFragment : OrderListPreviewFragment() {
    override fun getFillFragmentClass() = CReceiverFillFragment()
}
