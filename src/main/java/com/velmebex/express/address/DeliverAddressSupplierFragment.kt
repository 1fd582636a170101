package com.velmebex.express.address

import android.os.Bundle
import android.view.View
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint

/**
 * Sender variant of the address form: titled as the sender's information, and marked as the
 * delivery page before the base prepares it, so the signed-in user's mobile fills the number.
 */
@AndroidEntryPoint(AddressSupplierFragment::class)
class DeliverAddressSupplierFragment : Hilt_DeliverAddressSupplierFragment() {

    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = getString(R.string.deliverInfo)
        isDeliveryAddressPage = true
        super.onViewPrepared(view, bundle)
    }
}
