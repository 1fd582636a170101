package com.velmebex.express.ui

import android.content.Context
import android.content.Intent
import com.velmebex.express.address_lib.AddressSelectActivity

/**
 * Opens the zone picker for the material order page; the chosen AddressTableItem comes back to the
 * page's onActivityResult under addressSelectRequestCode (extra "address_item_key").
 */
fun Context.addressZoneSelection(fragment: MaterialOrderFragment) {
    fragment.startActivityForResult(
        Intent(this, AddressSelectActivity::class.java),
        MaterialOrderFragment.addressSelectRequestCode
    )
}
