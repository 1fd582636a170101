package com.velmebex.express.addrbooks.data

import com.velmebex.express.user.api.common.AddressData

/** One page of the address book; last_page is true when no page follows. */
data class AddressPageData(
    val user_addrbooks: List<AddressData>,
    val last_page: Boolean
)
