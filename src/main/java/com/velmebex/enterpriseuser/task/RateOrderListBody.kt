package com.velmebex.enterpriseuser.task

import java.io.Serializable

/** The sender address and the parcels to price again when the sender address changes. */
data class RateOrderListBody(
    val name: String?,
    val phone: String?,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val postal_code: String?,
    val address: String?,
    val parcel_list: List<ParcelItem>
) : Serializable {
    companion object {
        /** The same body from the names the consumer order form gives (CDeliveryFragment). */
        operator fun invoke(
            name: String?, phone: String?, countryCode: String?, provinceCode: String?, cityCode: String?,
            districtCode: String?, postalCode: String?, detailAddress: String?, goodsList: List<ParcelItem>
        ) = RateOrderListBody(name, phone, countryCode, provinceCode, cityCode, districtCode, postalCode, detailAddress, goodsList)
    }
}
