package com.velmebex.express.address

import android.view.View
import com.velmebex.express.user.api.common.AddressData

/** A tap on one of an address row's actions (edit, delete, a default toggle): the view, its address and row. */
interface OnViewClickListener {
    fun onViewClick(view: View?, addressData: AddressData, position: Int)
}
