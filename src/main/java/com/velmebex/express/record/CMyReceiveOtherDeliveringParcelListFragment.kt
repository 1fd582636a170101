/*
 * Overrides what a tapped row does in this received-parcel list: it opens CParcelDetailFragment
 * inside UserShellActivity, started for a result.
 */
package com.velmebex.express.record

import android.os.Bundle
import com.velmebex.enterpriseuser.record.MyReceiveParcelListFragment
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.base.ui.UserShellActivity
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.intentFor

/** Parcels others send to the consumer, on their way; a row opens the consumer's parcel detail. */
@AndroidEntryPoint(MyReceiveParcelListFragment::class)
open class CMyReceiveOtherDeliveringParcelListFragment : Hilt_CMyReceiveOtherDeliveringParcelListFragment() {
    override fun toParcelDetail(item: OrderListData) {
        // The intent names the fragment by its canonical class name and packs its arguments in a
        // params bundle; the result comes back under request code 273.
        startActivityForResult(requireActivity().intentFor<UserShellActivity>(
            "fragment_class_name" to CParcelDetailFragment::class.java.canonicalName,
            "params" to Bundle().apply {
                putSerializable("parcelData", item)
                putBoolean("isReceiveParcel", isReceiveParcel)
            }
        ), 273)
    }
}
