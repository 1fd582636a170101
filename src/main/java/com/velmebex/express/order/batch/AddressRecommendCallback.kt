/*
 * Reacts to the user's answer in AddressSelectorDialog on the batch detail screen. On acceptance
 * it rebuilds the shared AddressTableItem from the chosen recommendation, stores it in the
 * fragment's batch data, records addr_core_id, updates the zone label and detail address input,
 * hides the keyboard and navigates back. On refusal it hands control to returnWithoutRecommend.
 */
package com.velmebex.express.order.batch

import androidx.appcompat.widget.AppCompatEditText
import com.velmebex.express.addrbooks.data.AddressSimpleInfoList
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.my.R
import com.velmebex.widget.tabview.UserTabView
import kotlin.jvm.internal.Ref
import com.velmebex.express.my.R.id as ViewIds

/**
 * addressRef is a shared ObjectRef, so replacing its element is visible to every holder of the
 * same reference.
 */
class AddressRecommendCallback(addressRef: Ref.ObjectRef<AddressTableItem>,
                               addressList: List<AddressSimpleInfoList>,
                               fragment: BatchDetailFragment
) : AddressSelectorDialog.SelectorListener {

    private val addressRef = addressRef
    private val addressList = addressList
    private var fragment = fragment

    override fun selectorOperation(isUse: Boolean, index: Int) {
        if (isUse) {
            // Country name and code and the English names come from the previous element; the
            // Chinese-side names, codes and postal code come from addressList[index]. The previous
            // element must be non-null and index must be in range.
            addressRef.element = AddressTableItem(addressRef.element!!.country_name,
                    addressRef.element!!.country_code,
                    addressList[index].province_name,
                    addressList[index].province_code,
                    addressList[index].city_name,
                    addressList[index].city_code,
                    addressList[index].district_name,
                    addressList[index].district_code,
                    addressList[index].postal_code,
                    addressRef.element?.province_en_name,
                    addressRef.element?.city_en_name,
                    addressRef.element?.district_en_name
            )
            // Requires mBatchData and the fragment's view to be non-null, otherwise the !! throws.
            fragment.mBatchData!!.batchData.addressTableItem = addressRef.element
            fragment.addrCoreId = addressList[index].addr_core_id
            // The zone label reads district, city, province, postal code separated by spaces.
            fragment.view!!.findViewById<UserTabView>(ViewIds.addressZoneSelector).tvName.text =
                (addressList[index].district_name + " " + addressList[index].city_name + " " + addressList[index].province_name + " " + addressList[index].postal_code)
            fragment.view!!.findViewById<UserTabView>(ViewIds.addressZoneSelector).tvName.setTextColor(fragment.resources.getColor(
                R.color.color_3130))
            fragment.view!!.findViewById<AppCompatEditText>(ViewIds.addressInput).setText(addressList.get(index).detail_address)
            fragment.hideSoftInput()
            fragment.back2Previous()
        } else {
            fragment.returnWithoutRecommend()
        }
    }

}
