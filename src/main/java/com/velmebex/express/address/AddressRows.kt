package com.velmebex.express.address

import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.flashAppDatabaseAddress
import java.util.Locale

/**
 * The zones of the local address table that a search text names: digits search the postal codes that
 * start with them; any other text (Latin or Thai) the district, city, province and English names.
 */
fun queryAddressRows(queryCondition: String): List<AddressTableItem> {
    val text = queryCondition.trim()
    if (text.isEmpty()) {
        return emptyList()
    }
    val dao = flashAppDatabaseAddress.addressDao()
    return if (text.all { it.isDigit() }) {
        dao.queryByPostalCodePrefix(text)
    } else {
        dao.queryByKeyWord(text.lowercase(Locale.getDefault()))
    }
}

/**
 * The zones of the local table that a parsed address may be in: those with both its postal code and
 * district code when both match, else those with its postal code, else those of its district code.
 */
fun addressTableItems(postalCode: String, districtCode: String): List<AddressTableItem>? {
    val dao = flashAppDatabaseAddress.addressDao()
    if (postalCode.isNotEmpty() && districtCode.isNotEmpty()) {
        val both = dao.queryByCode(postalCode, districtCode)
        if (!both.isNullOrEmpty()) {
            return both
        }
    }
    if (postalCode.isNotEmpty()) {
        return dao.queryByPostalCode(postalCode)
    }
    return if (districtCode.isNotEmpty()) dao.queryByDistrictCode(districtCode) else emptyList()
}
