package com.velmebex.enterpriseuser.task

import com.velmebex.express.placeorder.CodItemType
import java.io.Serializable

/**
 * A label ("receipt") order printed on the spot: sender, receiver, the printer that prints it and the
 * paid extras. Money in cents.
 */
data class MeowReqBody(
    val data_id: String?,
    val name: String?,
    val phone: String?,
    val src_country_code: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_detail_address: String?,
    val src_postal_code: String?,
    val is_add_addr_book: Boolean,
    val dst_name: String?,
    val dst_phone: String?,
    val dst_country_code: String?,
    val dst_province_code: String?,
    val dst_city_code: String?,
    val dst_district_code: String?,
    val dst_postal_code: String?,
    val dst_detail_address: String?,
    val mac: String?,
    val rcv_cod_enabled: Boolean,
    val rcv_cod_amount: Int?,
    val freight_insure_enabled: Boolean?,
    val insured: Boolean?,
    val insure_declare_value: Int?,
    val express_category: Int?,
    val recommendRequestId: String?,
    val addrCoreId: String?,
    val remark: String?,
    val device_type: String?,
    val user_account: String?,
    val report_id: String?,
    val opd_insure_enabled: Boolean?,
    val settlement_type: Int?,
    val order_item_info_list: ArrayList<CodItemType>?,
    val otherArticleDesc: String?
) : Serializable {
    /** The batch print screen names the same fields its own way and sends no settlement type. */
    constructor(
        data_id: String?,
        src_name: String?,
        src_phone: String?,
        administrative_division_code: String?,
        src_province_code: String?,
        src_city_code: String?,
        src_district_code: String?,
        src_detail_address: String?,
        src_postal_code: String?,
        is_add_addr_book: Boolean,
        dst_name: String?,
        dst_phone: String?,
        dst_administrative_division_code: String?,
        dst_province_code: String?,
        dst_city_code: String?,
        dst_district_code: String?,
        dst_postal_code: String?,
        dst_detail_address: String?,
        mack: String?,
        cod_enabled: Boolean,
        cod_amount: Int?,
        freight_insure_enabled: Boolean?,
        insured: Boolean?,
        insure_declare_value: Int?,
        expressCategory: Int?,
        request_id: String?,
        addr_core_id: String?,
        mRemark: String?,
        mPrintDeviceType: String?,
        mPrintUserAccount: String?,
        mReportId: String?,
        openpackage_insurance_enabled: Boolean?,
        item_list: ArrayList<CodItemType>?,
        other_article_desc: String?
    ) : this(
        data_id, src_name, src_phone, administrative_division_code, src_province_code, src_city_code,
        src_district_code, src_detail_address, src_postal_code, is_add_addr_book, dst_name, dst_phone,
        dst_administrative_division_code, dst_province_code, dst_city_code, dst_district_code, dst_postal_code,
        dst_detail_address, mack, cod_enabled, cod_amount, freight_insure_enabled, insured, insure_declare_value,
        expressCategory, request_id, addr_core_id, mRemark, mPrintDeviceType, mPrintUserAccount, mReportId,
        openpackage_insurance_enabled, null, item_list, other_article_desc
    )
}
