package com.velmebex.express.rate.data

import com.velmebex.enterpriseuser.task.ParcelItem

/**
 * The consumer's courier order (ParcelAlterApi.submitOrderList): the sender, where the courier
 * picks up, the remarks, the coupon, the materials' and services' fee (cents) and the parcels;
 * notCheck (bulky parcels) skips the weight checks of the parcels' item types.
 */
class OrderListRequestBody(
    name: String?,
    phone: String?,
    countryCode: String?,
    provinceCode: String?,
    cityCode: String?,
    districtCode: String?,
    postalCode: String?,
    detailAddress: String?,
    srcLatitude: String?,
    srcLongitude: String?,
    orderRemark: String?,
    couponNo: String?,
    warrantyFee: Long,
    goodsList: List<ParcelItem>,
    notCheck: Boolean
) {
    val name: String? = name
    val phone: String? = phone
    val country_code: String? = countryCode
    val province_code: String? = provinceCode
    val city_code: String? = cityCode
    val district_code: String? = districtCode
    val postal_code: String? = postalCode
    val detail_address: String? = detailAddress
    val src_lat: String? = srcLatitude
    val src_lng: String? = srcLongitude
    val remark: String? = orderRemark
    val coupon_no: String? = couponNo
    val warranty_fee: Long = warrantyFee
    val parcel_list: List<ParcelItem> = goodsList
    val not_check: Boolean = notCheck
}
