package com.velmebex.enterpriseuser.receiveradderess

import com.velmebex.express.address.addressdialog.AddressSelectorDialog

/**
 * The receiver form's answer to the zone recommendations: a recommended zone picked (its position in
 * the list), or the address kept as entered (the last row, or cancel).
 */
interface AddressRecommendCallback : AddressSelectorDialog.SelectorListener {
    fun onAddrSelect(position: Int)

    fun onInputAddressSelect()

    override fun selectorOperation(isFillUp: Boolean, position: Int) {
        if (isFillUp) onAddrSelect(position) else onInputAddressSelect()
    }
}
