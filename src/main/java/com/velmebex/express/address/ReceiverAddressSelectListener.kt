package com.velmebex.express.address

import com.velmebex.core.net.ResponseData
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.addrbooks.data.AddressRecommend
import com.velmebex.express.addrbooks.data.AddressSimpleInfoList

/**
 * The receiver form's answer to the zone recommendations: a recommended zone (isFillUp) gives the
 * address its postal code; either way the address is then submitted with the phones read at check time.
 */
class ReceiverAddressSelectListener(
    private val fragment: ReceiverAddressSupplierFragment,
    private val addressList: List<AddressSimpleInfoList>,
    private val otherPhone: String,
    private val pairPhone: String?,
    private val response: ResponseData<AddressRecommend>
) : AddressSelectorDialog.SelectorListener {

    override fun selectorOperation(isFillUp: Boolean, position: Int) {
        if (fragment.view == null) {
            return
        }
        if (isFillUp) {
            fragment.showPostalCode(addressList.getOrNull(position)?.postal_code)
        }
        fragment.submitAddressRequest()
    }
}
