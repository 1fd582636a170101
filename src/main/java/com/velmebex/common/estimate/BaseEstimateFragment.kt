package com.velmebex.common.estimate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velmebex.express.address_lib.AddressSelectActivity
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the freight estimate page: its view is the layout getLayoutRes() names, onViewPrepared
 * runs once the view exists, and the sender and receiver zones are picked from the address table
 * (AddressSelectActivity), whose choice comes back to the page's onActivityResult under
 * SEND_ADDRESS_REQUEST or RECEIVER_ADDRESS_REQUEST with the extra "address_item_key".
 */
abstract class BaseEstimateFragment : SupportFragment() {

    protected abstract fun getLayoutRes(): Int

    protected abstract fun onViewPrepared(view: View?, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewPrepared(view, savedInstanceState)
    }

    protected fun Activity.pickSenderAddress(fragment: Fragment) {
        fragment.startActivityForResult(Intent(this, AddressSelectActivity::class.java), StandardPriceFragment.SEND_ADDRESS_REQUEST)
    }

    protected fun Activity.pickReceiverAddress(fragment: Fragment) {
        fragment.startActivityForResult(Intent(this, AddressSelectActivity::class.java), StandardPriceFragment.RECEIVER_ADDRESS_REQUEST)
    }
}
