package com.velmebex.express.parcel.query.api

import java.io.Serializable

/** Asks for the routes of one or more parcels; pub_query for a query without sign-in, show_sign_pic for the signature photo. */
data class ParcelQueryBody(
    val pnos: List<String>,
    val pub_query: Boolean,
    val show_sign_pic: Boolean
)

/** One step of a parcel's route. */
data class RouteInfo(
    val route_action: String? = null,
    val message: String? = null,
    val routed_at: Long = 0
) : Serializable

/** Who signed for a delivered parcel, and the photo of the signature. */
data class SignInfo(
    val signer: String? = null,
    val sign_pic: String? = null,
    val signed_at: Long = 0
) : Serializable

/** The route of one parcel. */
data class InquireReturnData(
    val pno: String = "",
    val pno_display: String? = null,
    val state: Int = 0,
    val state_text: String? = null,
    val parcel_routes: ArrayList<RouteInfo>? = null,
    val sign_info: SignInfo? = null
)

/** The phones of a parcel's courier and store. */
data class QueryPhoneDetail(
    val pno: String = "",
    val staffPhones: List<String>? = null,
    val storeDiffPhones: List<String>? = null
)

/** A receiver's report about a parcel (e.g. signed but not received). */
data class QuerySaveCustomerInquiryBody(
    val pno: String,
    val inquiry_type: Int,
    val remark: String? = null
)
