package com.velmebex.express.configuration.data

import com.velmebex.express.address_lib.AddressTableItem
import java.io.Serializable

/** A batch receiver with the zone its address was matched to. */
data class BatchData(
    var data: BatchUserData,
    var addressTableItem: AddressTableItem
) : Serializable
