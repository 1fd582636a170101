package com.velmebex.express.record.data

import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData

/**
 * Only the fields typed with ? may be null. freight_insure_enabled defaults to false and
 * speed_sla_dto defaults to null, so both may be left out when constructing. Money fields mix Int
 * and Long, so adding them together needs a widening to Long first. Equality and hashCode cover
 * every field, including amount_list.
 */
data class ParcelInfoData(
    val src_name: String,
    val src_phone: String,
    val pno_display: String,
    val pno: String,
    val src_province_code: String,//原寄地省
    val src_province_name: String,//原寄地省名
    val src_city_code: String,//原寄地 城市编码
    val src_city_name: String,//原寄地 城市名称
    val src_district_code: String,//原寄地 县镇编码
    val src_district_name: String,//原寄地 县镇名
    val src_detail_address: String,
    val src_postal_code: String,//原寄地 邮编
    val dst_name: String,
    val dst_phone: String,
    val dst_home_phone: String?,
    val dst_province_code: String,//目的地 省编码
    val dst_province_name: String,//目的地 省名
    val dst_city_code: String,//目的地 城市编码
    val dst_city_name: String,//目的地 城镇名称
    val dst_district_code: String,//目的地 县镇编码
    val dst_district_name: String,//目的地 县镇名
    val dst_detail_address: String,
    val dst_postal_code: String,//目的地 邮编
    val state: Int,// 运单状态
    val state_text: String,// 运单状态
    val article_category: Int,// 物品类型
    val article_category_text: String,// 物品类型文案
    val weight: Int,// 计费重量
    val exhibition_weight: Int,// 物品重量
    val store_length: Int?,//物品长度
    val store_width: Int?,//物品宽度
    val store_height: Int?,//物品高度
    val store_weight: Int,
    val insure_declare_value: Int,//保价的价值
    val insured: Boolean,//是否保价
    val insure_amount: Int,//保价费用
    val cod_enabled: Boolean,//是否代收货款
    val cod_amount: Long,//代收货款金额
    val material_amount: Int,//物品 附加费

    val cod_poundage_amount: Long,//代收货款手续费

    val created_at: Long,//下单时间

    val parcel_amount: Int,//订单生成金额：运费+增值前附加费

    val store_parcel_amount: Int,//包裹门店运费

    val parcel_amount_before: Int,//货到付款运费
    val total_amount: Long,//合计金额：订单生成金额+增值后附加费+妥投后附加费

    val store_total_amount: Int,//门店总寄件费用

    val price_policy: Int,         // 计价热点政策1:无折扣政策 2:80折政策 3:70折政策

    val price_policy_text: String,// 计价热点政策

    val coupon_deduction_amount: Int,//优惠券抵扣金额100

    val up_country_note: String,//转件原因

    val freight_insure_enabled: Boolean = false,//是否全部保费

    val freight_insure_amount: Int,//全部保费 增值后附加费

    val express_category_text: String,//时效

    val express_category: Int,//时效code

    val speed_sla_dto: SpeedSLAInfoAreaData? = null,

    val credit_trade_no: String?,//新调账单号

    val speed_amount: Int,  //高时效增值费
    val delivery_method_category: Int?, //快递上门方式：1 上门揽件 2、喊号自寄 3、返回网点
    val delivery_method_category_text: String,//快递上门方式描述

    val opd_insure_enabled: Boolean,//是否门到门保价
    val opd_insure_amount: Int,//门到门保价费

    val amount_list: List<ParcelInfoAmounts>?,//金额列表
    val other_article_desc: String,//其他类型物品

    val cogs_amount: Int,//商品货值
    val settlement_type: Int,//结算状态
    val settlement_type_text: String,
    val promo_code: String?, //promo code
    val promo_amount: Long, //promo 优惠金额

    val tip_insure: Boolean,//能否保价

    val src_phone_show_enable: Boolean,//寄件人手机号码是否隐藏
    val hide_weight_size: Boolean?, //pick up Apk物品重量隐藏开关

    val cod_signed_certificate_url: String?,//delivery returns with signature

    val cod_signed_pdf_url: String?,//delivery returns with signature pdf

    val cod_signed_num:String?,//代收货款订单的运单号(包含关联运单签收凭证返回数量)

    val cod_signe_refund_id: Long?,//代收货款关联退件关系的推件单ID

    val cod_signe_refund_state: Int?//代收货款商品是否签收 0：未签收 1：已签收

) {

    // The three state checks never overlap: 1 to 3 here, 5 in isSignedType, and 4, 6, 7, 8 and 9
    // in isOtherType. A state of 0, 10 or any other code matches none of them, so a new state must
    // be added to exactly one check. State 4 counts as "other" even though the list above
    // isOtherType does not name it.
    fun isDeliverType() = (state == 1 || state == 2 || state == 3)

    /**
     * SIGNED("已妥投", 5),
     */
    fun isSignedType() = (state == 5)

    /**
     * HAS_RETURNED("已退件", 6),
     * RETURNED_IN_TRANSIT("退件运输中", 7),
     * TRANSFERRED("已转寄", 8),
     * SIGNED_PARTIAL("部分妥投", 9)
     */
    fun isOtherType() = (state == 4 || state == 6 || state == 7|| state == 8 || state == 9)
}
