package com.velmebex.enterpriseuser.receiveradderess

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils

/**
 * Adds a receiver to the enterprise receiver book: the form's address is always saved, and once the
 * server took it the page closes with RESULT_OK to the book, which reloads.
 */
@AndroidEntryPoint(AddressFillFragment::class)
open class AddReceiverFragment : Hilt_AddReceiverFragment() {

    override fun saveToAddress() {
        hideSoftInput()
        submitAddress()
    }

    override fun submitAddress() {
        val body = receiverBody(getAddressData(), recommendRequestId, addr_core_id)
        lifecycleScope.launchWhenCreated {
            val response = receiveSave(body) ?: return@launchWhenCreated
            if (view == null) return@launchWhenCreated
            if (response.code == 1) {
                setFragmentResult(Activity.RESULT_OK, null)
                pop()
            } else {
                ToastUtils.userToast(this@AddReceiverFragment, response.message)
            }
        }
    }

    private suspend fun receiveSave(body: AddReceiverAddressBody) =
        if (addressId.isEmpty()) receiverAddressApi().addReceiverAddress(body).awaitFlashResponse()
        else receiverAddressApi().updateReceiverAddress(addressId, body).awaitFlashResponse()
}
