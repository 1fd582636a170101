package com.velmebex.express.address

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import api.AddressApi
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.addrbooks.data.AddressRequestBody
import com.velmebex.express.user.api.common.AddressData
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils

/** The address book's server calls, on a client built for each call. */
private fun addressApi(): AddressApi = Retrofit.Builder()
    .client(HttpClientProvider.getClientInstance())
    .addConverterFactory(GsonConverterFactory.create())
    .baseUrl(AppUrls.fetchCallUrl())
    .build()
    .create(AddressApi::class.java)

/**
 * Deletes the address of the row at position from the book; once the server took it the row leaves
 * the list (and a default that was this address is forgotten). A refusal is shown as its message.
 */
internal suspend fun deleteAddressCoroutine(
    addressData: AddressData,
    alertDialog: ProgressDialog,
    fragment: AddressManageFragment,
    position: Int
) {
    val response = addressApi().deleteAddress(addressData.id ?: "")
        .awaitFlashResponse()
    alertDialog.dismiss()
    if (response == null || fragment.view == null) {
        return
    }
    if (response.code == 1) {
        fragment.mAddressDataList.removeAt(position)
        fragment.mAddressListAdapter.notifyDataRemoved(position)
        if (DefaultAddressSupplier.getDefaultDeliverAddress()?.id == addressData.id) {
            DefaultAddressSupplier.setDefaultDeliverAddress(null)
        }
        if (DefaultAddressSupplier.getDefaultReceiverAddress()?.id == addressData.id) {
            DefaultAddressSupplier.setDefaultReceiverAddress(null)
        }
    } else {
        ToastUtils.userToast(fragment, response.message)
    }
}

/** After the receiver default was saved: the address becomes (or stops being) the default receiver. */
internal fun receiverDefaultCallback(view: View?, addressData: AddressData): () -> Unit = {
    if ((view as? CheckBox)?.isChecked == true) {
        DefaultAddressSupplier.setDefaultReceiverAddress(addressData)
    } else if (DefaultAddressSupplier.getDefaultReceiverAddress()?.id == addressData.id) {
        DefaultAddressSupplier.setDefaultReceiverAddress(null)
    }
}

/** After the sender default was saved: the address becomes (or stops being) the default sender. */
internal fun deliverDefaultCallback(view: View?, addressData: AddressData): () -> Unit = {
    if ((view as? CheckBox)?.isChecked == true) {
        DefaultAddressSupplier.setDefaultDeliverAddress(addressData)
    } else if (DefaultAddressSupplier.getDefaultDeliverAddress()?.id == addressData.id) {
        DefaultAddressSupplier.setDefaultDeliverAddress(null)
    }
}

/** Keeps the address in the book (an edit when the body carries its id); false when it was not taken (a refusal is shown as its message). */
internal suspend fun submitAddress(addressData: AddressRequestBody, fragment: Fragment): Boolean {
    val response = addressApi().updateAddress(addressData)
        .awaitFlashResponse()
    if (response != null && response.code != 1 && fragment.view != null) {
        ToastUtils.userToast(fragment, response.message)
    }
    return response?.code == 1
}

/**
 * Saves the edited address (the body carries its id); once the server took it the edit page closes
 * with RESULT_OK, so the book reloads. A refusal is shown as its message and the page stays.
 */
internal suspend fun submitAddressUpdate(
    addressData: AddressRequestBody,
    loadingDialog: ProgressDialog,
    fragment: AddressUpdateFragment
) {
    val saved = submitAddress(addressData, fragment)
    loadingDialog.dismiss()
    if (saved && fragment.view != null) {
        fragment.setFragmentResult(Activity.RESULT_OK, null)
        fragment.pop()
    }
}
