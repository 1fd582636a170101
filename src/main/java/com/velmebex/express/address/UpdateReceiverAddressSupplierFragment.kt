package com.velmebex.express.address

import android.os.Bundle
import android.view.View
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint

/**
 * Receiver variant of the address form used to change a parcel's receiver: titled as the
 * receiver's information; the address passed as an argument fills the form.
 */
@AndroidEntryPoint(AddressSupplierFragment::class)
class UpdateReceiverAddressSupplierFragment : Hilt_UpdateReceiverAddressSupplierFragment() {

    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = getString(R.string.receiverInfo)
        super.onViewPrepared(view, bundle)
    }
}
