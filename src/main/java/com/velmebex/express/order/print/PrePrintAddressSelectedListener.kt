/*
 * Handles the result of the address selector dialog. When an entry is picked, it rebuilds the
 * fragment's address from that entry and shows it in the zone selector and the detail field. It
 * then stores the entry's core id and runs the receiver check and print. If nothing is picked, the
 * fragment is reset and printed instead.
 */
package com.velmebex.express.order.print

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatEditText
import com.velmebex.express.my.R as AppRes
import com.velmebex.express.addrbooks.data.AddressSimpleInfoList
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R
import com.velmebex.widget.tabview.UserTabView
import postal.TrackingTextHelper

class PrePrintAddressSelectedListener(private val fragment: BasePrintOrderFragment, private val addressList: List<AddressSimpleInfoList>) : AddressSelectorDialog.SelectorListener {

    @SuppressLint("SetTextI18n")
    override fun selectorOperation(flag: Boolean, position: Int) {
        // When flag is false, position is not used; when it is true, position must be a valid
        // index into addressList.
        if (flag) {
            // Country fields and English names are copied from the previous address before it is
            // replaced. If there was no previous address, the country name and code become empty
            // and the English names become null. Province, city, district and postal code come
            // from the chosen entry.
            fragment.mAddressTableItem = AddressTableItem(
                fragment.mAddressTableItem?.country_name ?: "",
                fragment.mAddressTableItem?.country_code ?: "",
                addressList[position].province_name,
                addressList[position].province_code,
                addressList[position].city_name,
                addressList[position].city_code,
                addressList[position].district_name,
                addressList[position].district_code,
                addressList[position].postal_code,

                fragment.mAddressTableItem?.province_en_name,
                fragment.mAddressTableItem?.city_en_name,
                fragment.mAddressTableItem?.district_en_name
            )

            // Shows district, city and province separated by spaces, followed directly by the
            // result of resolvePostalCode. For example, A, B and C give "A B C" plus that text.
            fragment.requireView().findViewById<UserTabView>(AppRes.id.addressZoneSelector)
                .tvName.text = (fragment.mAddressTableItem?.district_name ?: "") + " " + (fragment.mAddressTableItem?.city_name
                    ?: "") + " " + (fragment.mAddressTableItem?.province_name
                    ?: "") + TrackingTextHelper.resolvePostalCode(fragment.mAddressTableItem?.postal_code ?: "")
            fragment.requireView().findViewById<UserTabView>(AppRes.id.addressZoneSelector)
                .tvName.setTextColor(fragment.resources.getColor(R.color.color_3130))

            fragment.requireView().findViewById<AppCompatEditText>(AppRes.id.receiverAddress).setText(addressList[position].detail_address)
            // Stores the core_id of the chosen address
            fragment.addrCoreId = addressList[position].addr_core_id
            // Runs only after the address, the detail text and the core id are set, so the check
            // sees the new selection.
            fragment.checkReceiverAndPrint()
        } else {
            fragment.resetAndPrint()
        }
    }
}
