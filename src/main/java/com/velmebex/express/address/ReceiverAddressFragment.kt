/*
 * Receiver-address form built on AddressSupplierFragment through Hilt. It sets the receiver title
 * before the base setup runs. It then hides the quick-entry child fragment and locks the region,
 * district, contact and extra-input fields. Finally it shows the save-to-address-book and
 * default-receiver switches and hides the default-deliver one.
 */
package com.velmebex.express.address

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velmebex.express.address.AddressSupplierFragment as ReceiverBaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.my.R as ViewIds

@AndroidEntryPoint(ReceiverBaseFragment::class)
class ReceiverAddressFragment() : Hilt_ReceiverAddressFragment() {

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(ViewIds.id.titleBar).tvTitle.text = resources.getString(R.string.receiverInfo)
        super.onViewPrepared(view, savedInstanceState)

        // These changes run after super.onViewPrepared returns, so they take effect over any state
        // set on the same views during that call.
        requireView().findViewById<ImageView>(ViewIds.id.line2).visibility = View.GONE

        // 快速录入不可以编辑（完全取消快速录入shezhi）
        childFragmentManager.beginTransaction().hide(mAddressParseFragment).commitAllowingStateLoss()

        requireView().findViewById<UserTabView>(ViewIds.id.addressZoneSelector).isEnabled = false
        requireView().findViewById<UserTabView>(ViewIds.id.districtCodeSelector).isEnabled = false
        // userFromContact is disabled here yet made visible below, so it shows but cannot be
        // tapped.
        requireView().findViewById<TextView>(ViewIds.id.userFromContact).isEnabled = false

        requireView().findViewById<ClearImageEditText>(ViewIds.id.cellOtherInput).isEnabled = false

        requireView().findViewById<UserTabView>(ViewIds.id.saveToAddrBook).visibility = View.VISIBLE
        requireView().findViewById<UserTabView>(ViewIds.id.saveAsDefaultDeliver).visibility = View.GONE
        requireView().findViewById<UserTabView>(ViewIds.id.saveAsDefaultReceiver).visibility = View.VISIBLE

        requireView().findViewById<TextView>(ViewIds.id.userFromContact).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
