/*
 * Edits a saved address: it fills the form from an AddressData passed under "address_data" and
 * submits an update request built from the form. It extends the Hilt-generated base for
 * AddressSupplierFragment, whose fields and helpers it reads when building the request.
 * onViewPrepared must have set mAddressData before getAddressData runs, because the request
 * includes its id. Confirming shows a progress dialog and launches submitAddressUpdate with it.
 */
package com.velmebex.express.address

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.address.AddressSupplierFragment as AddressBaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.address_edit_layout.*
import org.jetbrains.anko.indeterminateProgressDialog

@AndroidEntryPoint(AddressBaseFragment::class)
class AddressUpdateFragment : Hilt_AddressUpdateFragment() {

    companion object{
        const val ADDRESS_UPDATE_REQUEST_CODE = 273
    }

    /**
     * Set only when the arguments hold address_data; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAddressData: AddressData

    override fun confirmButtonClick(addressData: AddressRequestBody) {
        // Touching outside does not close the dialog; the dialog is passed to submitAddressUpdate
        // together with this fragment.
        val loadingDialog = requireActivity().indeterminateProgressDialog("", null, null)
        loadingDialog.setCanceledOnTouchOutside(false)
        lifecycleScope.launchWhenCreated {
            submitAddressUpdate(addressData,loadingDialog,this@AddressUpdateFragment)
        }
    }

    override fun getAddressData(): AddressRequestBody {
        // Phone example: a blank number and another number of "0812" send "0812" as the phone and
        // null as the second number. When both are filled, the phone is numberInput as typed and
        // the second number is cellOtherInput trimmed.
        val data = AddressRequestBody(
            nameInput.text.toString(),
            // the main number falls back to the other number when it is blank
            if(!TextUtils.isEmpty(numberInput.text?.trim()))numberInput.text.toString() else (cellOtherInput.text?.trim()?:"").toString(),

            // the other number is only sent as a second number when both are filled in
            if(!TextUtils.isEmpty(numberInput.text?.trim()) &&
                !TextUtils.isEmpty(cellOtherInput.text?.trim())) {
                cellOtherInput.text?.trim().toString()
            }else{
                null
            },
            mAddressTableItem!!.province_code,
            mAddressTableItem!!.city_code,
            addressInput.text.toString(),
            isDefaultDstAddress(),
            isDefaultSrcAddress(),
            mAddressTableItem!!.district_code,
            districtCodeSelector.tvName.text.toString(),
            mAddressType,
            mAddressData.id,
            mAddressTableItem!!.country_code
            )
        return data
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        arguments?.let { bundle->
            (bundle.getSerializable("address_data") as AddressData?)?.let { addressData ->
                mAddressData = addressData
                nameInput.setText(addressData.name)
                numberInput.setText(addressData.phone)
                addressInput.setText(addressData.detail_address)
                addressZoneSelector.apply {
                    // The zone label shows only province and city, not the district.
                    tvName.text = "${addressData.province_name} ${addressData.city_name}"
                    tvName.setTextColor(resources.getColor(R.color.color_3130))
                }
                saveAsDefaultReceiver.setSelected(addressData.dst_default)
                saveAsDefaultDeliver.setSelected(addressData.src_default)
                // The default-receiver and default-sender flags come from the address, while
                // saving to the address book always starts selected.
                saveToAddrBook.setSelected(true)
            }
        }
    }
}
