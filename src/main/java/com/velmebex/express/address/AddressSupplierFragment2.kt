/*
 * Delivery-address form built on SupplierBaseFragment through Hilt: it sets the title and marks
 * the page as a delivery-address page, then after the base setup shows or hides the save, default
 * and contact controls.
 */
package com.velmebex.express.address

import android.os.Bundle
import android.view.View
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_address_supplier.*

@AndroidEntryPoint(SupplierBaseFragment::class)
open class AddressSupplierFragment2 : Hilt_AddressSupplierFragment2() {

    override fun getLayoutRes(): Int = R.layout.fragment_address_supplier

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        titleBar.tvTitle.text = resources.getString(R.string.deliverInfo)
        // Set before super.onViewPrepared so the flag is already in place while the base setup
        // runs.
        setDeliveryAddressPage(true)
        super.onViewPrepared(view, savedInstanceState)
        saveToAddrBook.visibility = View.VISIBLE
        saveToAddrBook.isSelected = false
        saveAsDefaultReceiver.visibility = View.GONE
        saveAsDefaultDeliver.visibility = View.VISIBLE
        userFromContact.visibility = View.VISIBLE
        cellOtherInput.visibility = View.GONE

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
