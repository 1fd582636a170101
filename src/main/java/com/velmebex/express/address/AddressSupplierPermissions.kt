package com.velmebex.express.address

import android.Manifest
import android.net.Uri
import permissions.dispatcher.PermissionUtils

// The contacts permission check of the address form (in place of PermissionsDispatcher's generated
// code, which its processor cannot make for a page whose base Hilt_AddressSupplierFragment is itself
// generated in the same round).

private const val REQUEST_GETPHONECONTACTS = 6

private val PERMISSION_GETPHONECONTACTS = arrayOf(Manifest.permission.READ_CONTACTS)

/** Reads the picked contact once the contacts permission is held; otherwise asks for it. */
fun AddressSupplierFragment.getPhoneContactsWithPermissionCheck(uri: Uri) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_GETPHONECONTACTS)) {
        getPhoneContacts(uri)
    } else {
        requestPermissions(PERMISSION_GETPHONECONTACTS, REQUEST_GETPHONECONTACTS)
    }
}
