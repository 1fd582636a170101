/*
 * Sets up click handling for the receiver contact view on a fill screen, where each tap opens
 * another screen hosted in UserShellActivity and waits for a result. A tap on the view as a whole
 * opens ReceiverAddressSupplierFragment with the current receiver address under request code 120.
 * A tap on its right-hand part opens CChooseReceiverFragment under request code 122.
 */
package com.velmebex.express.fill

import android.os.Bundle
import android.view.View
import com.velmebex.enterpriseuser.fill.BaseFillFragment
import com.velmebex.express.address.CChooseReceiverFragment
import com.velmebex.express.address.ReceiverAddressSupplierFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.widget.contacts.NewContactsView
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.express.my.R.id as ViewIds

/**
 * Hilt generates Hilt_ReceiverInfoFragment as a subclass of BaseFillFragment, so members not
 * declared here, such as mReceiverAddressData, come from that base chain.
 */
@AndroidEntryPoint(BaseFillFragment::class)
class ReceiverInfoFragment : Hilt_ReceiverInfoFragment() {

    private fun openReceiverAddressPicker(v: View) {
        // The target fragment's class name and a Bundle of its arguments go into the intent as
        // extras, and the current mReceiverAddressData travels under address_data.
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), UserShellActivity::class.java, arrayOf<Pair<String, Any?>>(
            "fragment_class_name" to ReceiverAddressSupplierFragment::class.java.canonicalName,
            "params" to Bundle().apply { putSerializable("address_data", mReceiverAddressData)
                putInt("address_type", 2)
                putBoolean("report_address_from", true)
                putString("prompt_types", "APP_SEND_FILL_CALL_DST_INFO")
                putInt("type_from", 2)
            })), 120)
    }

    private fun openContactChooser(v: View) {
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), UserShellActivity::class.java, arrayOf<Pair<String, Any?>>(
            "fragment_class_name" to CChooseReceiverFragment::class.java.canonicalName,
            "params" to Bundle().apply { putString("title", getString(R.string.chooseReceiverAddress)) })), 122)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(contentView: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(contentView, savedInstanceState)

        // view!! requires the fragment's view to exist by the time onViewPrepared runs.
        view!!.findViewById<NewContactsView>(ViewIds.receiverContact).setOnClickListener {
            openReceiverAddressPicker(it)
        }

        // mContactRight is a child of the same contact view and gets its own listener, so taps
        // that land on it open the contact chooser instead of the address picker.
        view!!.findViewById<NewContactsView>(ViewIds.receiverContact).mContactRight.setOnClickListener {
            openContactChooser(it)
        }

    }

}
