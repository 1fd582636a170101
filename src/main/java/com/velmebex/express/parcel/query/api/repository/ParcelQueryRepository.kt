/*
 * Declares the suspending lookups behind parcel inquiry. Each one hands back a SingleResult that
 * the caller checks for success or failure.
 */
package com.velmebex.express.parcel.query.api.repository

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.parcel.query.api.InquireReturnData
import com.velmebex.express.parcel.query.api.QueryPhoneDetail
import com.velmebex.express.parcel.query.api.QuerySaveCustomerInquiryBody

/** Parcel routes and the receiver's reports about a parcel. */
interface ParcelQueryRepository {
    suspend fun phoneDetail(pno: String): SingleResult<QueryPhoneDetail>

    /**
     * ParcelQueryViewModel calls this with a one-element list and show_sign_pic set to true.
     */
    suspend fun queryParcel(
        pnoList: List<String>,
        pub_query: Boolean,
        show_sign_pic: Boolean,
    ): SingleResult<List<InquireReturnData>>

    suspend fun saveCustomerInquiry(body: QuerySaveCustomerInquiryBody): SingleResult<Any>
}
