package com.velmebex.express.user.api.common

import java.io.Serializable

/**
 * An address of the user's address book (sender or receiver): contact, region codes and names, street
 * address and postal code, whether it is the default receiver (dst_default) or sender (src_default)
 * address, and the address recommendation it was checked against (request_id, addr_core_id).
 */
class AddressData(
    var name: String?,
    var phone: String?,
    var phone2: String?,
    var country_code: String?,
    var province_code: String?,
    var city_code: String?,
    var district_code: String?,
    var province_name: String?,
    var city_name: String?,
    var district_name: String?,
    var detail_address: String?,
    var postal_code: String?,
    isSelectAddress: Boolean,
    currentIsDeliveryAddress: Boolean,
    var request_id: String? = null,
    var addr_core_id: String? = null
) : Serializable {
    var id: String? = null
    var dst_default: Boolean = isSelectAddress
    var src_default: Boolean = currentIsDeliveryAddress
}
