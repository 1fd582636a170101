package com.velmebex.express.configuration.data

import com.velmebex.express.placeorder.CodItemType
import java.io.Serializable

/**
 * One receiver of a batch as parsed from the pasted text (name, phone, cleaned address) with what the
 * user sets on its row: COD (text in the currency unit, "" for none), insurance (declared value and
 * fee in cents), freight and open-package insurance, COD items, remark, and the address
 * recommendation it came from (request id, address core id). administrative_division_from: 1 parsed,
 * 2 edited by hand.
 */
data class BatchUserData(
    var name: String?,
    var tel: String?,
    var cleanaddr: String?,
    var cod: String? = "",
    var administrative_division_from: Int = 1,
    var insured: Boolean = false,
    var insure_declare_value: Int? = null,
    var insure_amount: Int? = null,
    var freight_insure_enabled: Boolean? = null,
    var opd_insure_enabled: Boolean? = null,
    var order_item_info_list: ArrayList<CodItemType>? = null,
    var other_article_desc: String? = null,
    var remark: String? = null,
    var request_id: String? = null,
    var addr_core_id: String? = null
) : Serializable
