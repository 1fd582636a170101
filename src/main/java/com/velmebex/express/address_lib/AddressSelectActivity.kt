package com.velmebex.express.address_lib

import android.os.Bundle
import com.velmebex.core.activity.BaseActivity

/**
 * Picks a zone of the address table: hosts AddressSearchFragment (named the way the shell activities
 * name their page), which hands the chosen AddressTableItem back as the result (extra "address_item_key").
 */
class AddressSelectActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, "com.velmebex.express.address_lib.AddressSearchFragment")
        super.onCreate(savedInstanceState)
    }
}
