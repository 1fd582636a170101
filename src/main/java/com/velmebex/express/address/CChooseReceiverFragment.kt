package com.velmebex.express.address

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint

/**
 * The consumer's receiver chooser: the receiver addresses (type 2) of the address book, page by
 * page; a tapped row goes back to the caller as "address_data".
 */
@AndroidEntryPoint(AddressListFragment::class)
class CChooseReceiverFragment : Hilt_CChooseReceiverFragment() {

    override fun onViewPrepared(view: View?, bundle: Bundle?) {
        super.onViewPrepared(view, bundle)
        mAddressType = ADDRESS_TYPE_TWO
    }

    override fun loadAddressList(page: Int, keyword: String) {
        lifecycleScope.launchWhenCreated {
            loadAddressListPage(page, keyword, this@CChooseReceiverFragment)
        }
    }
}
