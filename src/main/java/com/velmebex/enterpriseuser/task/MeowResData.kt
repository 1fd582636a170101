package com.velmebex.enterpriseuser.task

import java.io.Serializable

/**
 * The label order the server created: the parcel number (meow_pno, and the one encoded on the
 * barcode), both address blocks with their sorting abbreviations, COD and remarks, and the id of
 * the label order (taskId).
 */
data class MeowResData(
    val meow_pno: String?,
    val encrypt_recent_pno: String?,
    val src_abbreviation: String?,
    val src_name: String?,
    val src_phone: String?,
    val src_detail_address: String?,
    val src_district_name: String?,
    val src_city_name: String?,
    val src_province_name: String?,
    val src_postal_code: String,
    val dst_abbreviation: String?,
    val dst_name: String?,
    val dst_phone: String?,
    val dst_detail_address: String?,
    val dst_district_name: String?,
    val dst_city_name: String?,
    val dst_province_name: String?,
    val dst_postal_code: String,
    val cod_enabled: Boolean,
    val cod_amount: Int?,
    val remark: String?,
    val fh_delivery_note: String?,
    val taskId: String? = null
) : Serializable
