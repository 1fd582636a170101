package com.velmebex.enterpriseuser.receiveradderess

import android.app.ProgressDialog
import android.text.TextUtils
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import com.velmebex.express.user.api.common.AddressData
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/**
 * Deletes the receiver of the row at position from the enterprise receiver book; once the server took
 * it the row leaves the list. A refusal is shown as its message.
 */
internal suspend fun performDeleteAddress(
    id: String,
    dialog: ProgressDialog,
    fragment: BAddressBookFragment,
    position: Int
) {
    val response = receiverAddressApi()
        .deleteReceiverAddress(id)
        .awaitFlashResponse()
    dialog.dismiss()
    if (response == null || fragment.view == null) {
        return
    }
    if (response.code == 1) {
        fragment.mAddressDataList.removeAt(position)
        fragment.mAddressListAdapter.notifyDataRemoved(position)
    } else {
        ToastUtils.userToast(fragment, response.message)
    }
}

/**
 * The zone of the local address table an address of the book is in: by its postal code and district
 * code, or by its postal code alone when it has no district code; the first match, or null.
 */
internal fun findAddressTableItem(addressData: AddressData): AddressTableItem? {
    val dao = flashAppDatabaseAddress.addressDao()
    val items = if (TextUtils.isEmpty(addressData.district_code) || TextUtils.isEmpty(addressData.postal_code)) {
        dao.queryByPostalCode(addressData.postal_code)
    } else {
        dao.queryByCode(addressData.postal_code, addressData.district_code)
    }
    return items?.firstOrNull()
}

/** The receiver body the enterprise receiver book keeps, from the form's address and recommendation. */
internal fun receiverBody(address: AddressRequestBody, requestId: String?, addrCoreId: String?) = AddReceiverAddressBody(
    address.province_code,
    address.city_code,
    address.district_code,
    address.detail_address ?: "",
    address.postal_code ?: "",
    address.name ?: "",
    address.phone ?: "",
    address.phone2,
    requestId,
    addrCoreId
)

internal fun receiverAddressApi(): ReceiverAddressApi = Retrofit.Builder()
    .client(HttpClientProvider.getClientInstance())
    .addConverterFactory(GsonConverterFactory.create())
    .baseUrl(AppUrls.fetchCallUrl())
    .build()
    .create(ReceiverAddressApi::class.java)
