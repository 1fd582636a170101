/*
 * Checks a receiver's contact and address input, asks the server to recommend administrative
 * divisions for the typed address, and then builds the request body. When confirm is tapped,
 * validateAndSubmit checks each field in turn and stops at the first failure, highlighting and
 * focusing the field and showing a toast. After that, getRealAddressData calls the recommend
 * endpoint. An empty list, a single exact match or a FlashErrorResponse goes straight to
 * submitAddressRequest; any other result opens an AddressSelectorDialog. submitAddressRequest
 * fills addressRequestBody and either saves it to the address book or hands it back, depending on
 * the saveToAddrBook tab.
 */
package com.velmebex.express.address

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import api.AddressApi
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.net.HttpClientProvider.getClientInstance
import com.velmebex.express.addrbooks.data.AddressRecommendBody
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.address.addressdialog.AddressSelectorDialog
import com.velmebex.express.my.R
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils
import java.io.IOException

/**
 * Because the base class is named in the annotation, Hilt_ReceiverAddressSupplierFragment sits
 * between this class and AddressSupplierFragment, which supplies the inherited members used here,
 * such as mAddressTableItem, mAddressType and back2Previous.
 */
@AndroidEntryPoint(AddressSupplierFragment::class)
class ReceiverAddressSupplierFragment : Hilt_ReceiverAddressSupplierFragment() {

    /**
     * Holds the body from the most recent submitAddressRequest and stays null until the first
     * submission.
     */
    var addressRequestBody: AddressRequestBody? = null

    override fun onViewPrepared(v: View?, savedInstanceState: Bundle?) {
        // The title is set before the super call, while the tab settings below come after it, so
        // they are the last values applied in this method: save-to-book is shown and unselected,
        // default-sender is hidden, and default-receiver and the contact picker are shown.
        requireView().findViewById<TitleBar>(R.id.titleBar).tvTitle.text = getString(R.string.receiverInfo)
        super.onViewPrepared(v, savedInstanceState)
        requireView().findViewById<UserTabView>(R.id.saveToAddrBook).visibility = View.VISIBLE
        requireView().findViewById<UserTabView>(R.id.saveToAddrBook).isSelected = false
        requireView().findViewById<UserTabView>(R.id.saveAsDefaultDeliver).visibility = View.GONE
        requireView().findViewById<UserTabView>(R.id.saveAsDefaultReceiver).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.userFromContact).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            validateAndSubmit()
        }
    }

    /**
     * 校验数据
     */
    private fun validateAndSubmit() {
        val etCustomerName = requireView().findViewById<ClearImageEditText>(R.id.nameInput)
        // The name must be non-blank after trimming, so a value of only spaces counts as empty.
        if (TextUtils.isEmpty(etCustomerName.text?.trim())) {
            etCustomerName.isSelected=true
            etCustomerName.requestFocus()
            ToastUtils.userToast(this, getString(R.string.inputName))
            return
        }
        val etCellPhone = requireView().findViewById<ClearImageEditText>(R.id.numberInput)
        // The check fails only when both phone fields are blank, and in that case focus goes to
        // the main number.
        if (TextUtils.isEmpty(etCellPhone.text?.trim())&&TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput).text?.trim())) {
            etCellPhone.isSelected=true
            etCellPhone.requestFocus()
            ToastUtils.userToast(this, getString(R.string.inputNumber))
            return
        }
        // A filled main number needs at least 9 characters after trimming, so an 8-character entry
        // is rejected, while a blank one moves on to the next check.
        if (!TextUtils.isEmpty(etCellPhone.text?.trim())&&(etCellPhone.text?.trim()?.length ?: 0) < 9) {
            etCellPhone.isSelected=true
            etCellPhone.requestFocus()
            ToastUtils.userToast(this,R.string.phoneErorr)
            return
        }

        val etCellOther = requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput)
        // The second number follows the same 9-character rule, but only when it is filled.
        if (!TextUtils.isEmpty(etCellOther.text?.trim())&&(etCellOther.text?.trim()?.length ?: 0) < 9) {
            etCellOther.isSelected=true
            etCellOther.requestFocus()
            ToastUtils.userToast(this,R.string.phone2Erorr)
            return
        }
        val etCustomerAddress = requireView().findViewById<ClearImageEditText>(R.id.addressInput)
        if (TextUtils.isEmpty(etCustomerAddress.text?.trim())) {
            etCustomerAddress.isSelected=true
            etCustomerAddress.requestFocus()
            ToastUtils.userToast(this, getString(R.string.inputAddress))
            return
        }

        // A selected division is required, and this check also guards the later
        // mAddressTableItem!! dereferences.
        if (null == mAddressTableItem) {
            val selectCede = requireView().findViewById<UserTabView>(R.id.addressZoneSelector)
            selectCede.isSelected=true
            selectCede.requestFocus()
            ToastUtils.userToast(this, getString(R.string.city_is_null))
            return
        }

        getRealAddressData()
    }

    private fun getRealAddressData() {
        // Uses the main number if it is filled, otherwise the second one; for example, an empty
        // main field with a filled second field gives the second number here and a null pairPhone
        // below.
        val otherPhone = if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(R.id.numberInput).text?.trim())) {
            requireView().findViewById<ClearImageEditText>(R.id.numberInput).text?.trim()
        } else {
            requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput).text?.trim() ?: ""
        }.toString()

        // Holds the second number only when both fields are filled, and null otherwise.
        var pairPhone =
            if (!TextUtils.isEmpty(requireView().findViewById<ClearImageEditText>(R.id.numberInput).text?.trim())) {
                if (!TextUtils.isEmpty(
                        requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput).text?.trim()
                    )
                ) requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput).text?.trim()
                    .toString() else null
            } else {
                null
            }
        lifecycleScope.launchWhenCreated {
            try {
                // Clears the id first, so a failed call does not leave one from an earlier
                // attempt.
                recommendRequestId = ""
                val call = Retrofit.Builder()
                    .client(getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(fetchCallUrl())
                    .build()
                    .create(AddressApi::class.java)
                // Asks for at most 10 recommendations, using the chosen division codes plus the
                // raw, untrimmed address text.
                val response =
                    call.addressRecommend(
                        AddressRecommendBody(
                            mAddressTableItem!!.province_code,
                            mAddressTableItem!!.city_code,
                            mAddressTableItem!!.district_code,
                            mAddressTableItem!!.postal_code,
                            requireView().findViewById<ClearImageEditText>(R.id.addressInput).text.toString(),
                            rows = "10"
                        )
                    ).awaitFlashResponse(false, true, true)
                // Only code 1 is acted on; any other code does nothing, so the user stays on this
                // screen.
                if (response?.code == 1) {
                    val addressRecommendInfo = response.data
                    val addressList = addressRecommendInfo?.address_simple_info_list
                    recommendRequestId = addressRecommendInfo?.request_id
                    if (!addressList.isNullOrEmpty()) {
                        if (addressList.size == 1) {
                            // When the single result matches the chosen province, city, district
                            // and postal code, the selection is already correct and the dialog is
                            // skipped.
                            if (mAddressTableItem?.province_code == addressList[0].province_code && mAddressTableItem?.city_code == addressList[0].city_code
                                && mAddressTableItem?.district_code == addressList[0].district_code && mAddressTableItem?.postal_code == addressList[0].postal_code
                            ) {
                                submitAddressRequest()
                                return@launchWhenCreated
                            }
                        }
                        // Each row is district, city, province and postal code, separated by tabs,
                        // and the user's own selection is appended last, so the dialog's final
                        // entry corresponds to the current choice.
                        val recommendList = ArrayList<String>()
                        addressList.forEach {
                            recommendList.add(it.district_name + "\t" + it.city_name + "\t" + it.province_name + "\t"+it.postal_code)
                        }
                        recommendList.add(mAddressTableItem!!.district_name + "\t" + mAddressTableItem!!.city_name + "\t" + mAddressTableItem!!.province_name + "\t"+mAddressTableItem!!.postal_code)
                        // The listener receives the recommendations, both phone values and the
                        // response, so it can act on whichever entry is picked.
                        AddressSelectorDialog(
                            _mActivity, recommendList,
                            ReceiverAddressSelectListener(
                                this@ReceiverAddressSupplierFragment,
                                addressList,
                                otherPhone, pairPhone, response
                            )
                        )
                    } else {
                        submitAddressRequest()
                    }
                }
            } catch (e: FlashErrorResponse) {
                // If the recommend call raises a FlashErrorResponse, the address is submitted with
                // the user's own selection; an IOException is only printed, and nothing is
                // submitted.
                submitAddressRequest()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    internal fun submitAddressRequest() {
        // Returns without doing anything if the fragment has no view, because every value below is
        // read from view fields.
        val etCellPhone = view?.findViewById<ClearImageEditText>(R.id.numberInput) ?: return
        // Phones are read again from the fields using the same rule as getRealAddressData: the
        // main number first, and the second number as the pair only when both are filled.
        val otherPhone =
            if (!TextUtils.isEmpty(etCellPhone.text?.trim())) {
                etCellPhone.text?.trim()
            } else {
                val etCellOther = requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput)
                etCellOther?.text?.trim() ?: ""
            }.toString()
        val pairPhone = if (!TextUtils.isEmpty(etCellPhone.text?.trim())) {
            val etCellOther = requireView().findViewById<ClearImageEditText>(R.id.cellOtherInput)
            if (!TextUtils.isEmpty(etCellOther?.text?.trim()))etCellOther?.text?.trim().toString() else null
        } else null
        val customerName = requireView().findViewById<ClearImageEditText>(R.id.nameInput)?.text?.trim()?.toString() ?: ""
        val provinceCode = mAddressTableItem!!.province_code
        val cityCode = mAddressTableItem!!.city_code
        val customerAddress = requireView().findViewById<ClearImageEditText>(R.id.addressInput).text?.trim()?.toString() ?: ""
        val isDefaultDst = isDefaultDstAddress()
        val isDefaultSrc = isDefaultSrcAddress()
        val districtCode = mAddressTableItem!!.district_code
        // The district name is taken from the selector's displayed text rather than from
        // mAddressTableItem.
        val districtName = requireView().findViewById<UserTabView>(R.id.districtCodeSelector).tvName.text.toString()
        // When the selected item has no country code, the country string resource is used instead.
        val countryCode = mAddressTableItem?.country_code ?: getString(R.string.country)
        addressRequestBody = AddressRequestBody(
            customerName, otherPhone, pairPhone, provinceCode, cityCode,
            customerAddress, isDefaultDst, isDefaultSrc, districtCode, districtName, mAddressType,
            country_code = countryCode
        )
        // With the tab selected, the body goes to confirmButtonClick; otherwise it is handed back
        // through back2Previous without being saved.
        if (requireView().findViewById<UserTabView>(R.id.saveToAddrBook).isSelected) {
            confirmButtonClick(addressRequestBody!!)
        } else back2Previous(addressRequestBody!!)
    }

    override fun back2Previous(addressRequestBody: AddressRequestBody?) {
        // Reports the new recipient address together with mAdministrativeDivisionFrom before the
        // base class returns the body.
        AddressReporter.reportNewAddress("recipient_addr_new_app", mAdministrativeDivisionFrom)
        super.back2Previous(addressRequestBody)
    }
}
