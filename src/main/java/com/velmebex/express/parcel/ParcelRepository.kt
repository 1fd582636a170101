/*
 * Passes each parcel request unchanged to the injected ParcelDataSource and returns its
 * SingleResult as is, adding no caching, mapping or error handling. Every method suspends, so it
 * must run in a coroutine; ParcelViewModel calls them from viewModelScope.
 */
package com.velmebex.express.parcel

import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.record.CheckCodMsg
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.ParcelListData
import com.velmebex.enterpriseuser.record.PhoneDetail
import com.velmebex.express.parcel.data.CheckCodReturnBoy
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.record.data.ParcelInfoData
import javax.inject.Inject

class ParcelRepository @Inject constructor(private val dataSource: ParcelDataSource) {
    /**
     * Nothing here catches anything, so a failure or exception from the data source reaches the
     * caller unchanged.
     */
    suspend fun checkCodSigneRefund(body: CheckCodReturnBoy): SingleResult<CheckCodMsg>{
        return dataSource.checkCodSigneRefund(body)
    }
    suspend fun parcelDetail(body: ParcelDetailBody): SingleResult<ParcelInfoData> {
        return dataSource.parcelDetail(body)
    }

    /**
     * Takes only the parcel number, whereas parcelDetail needs a full ParcelDetailBody; both yield
     * ParcelInfoData.
     */
    suspend fun parcelDetailV3(pno: String): SingleResult<ParcelInfoData> {
        return dataSource.parcelDetailV3(pno)
    }

    suspend fun parcelInfoList(body: ParcelInfoListBody): SingleResult<ParcelListData> {
        return dataSource.parcelInfoList(body)
    }

    suspend fun parcelSearch(body: ParcelSearchBody): SingleResult<List<OrderListData>> {
        return dataSource.parcelSearch(body)
    }

    suspend fun phoneDetail(pno: String): SingleResult<PhoneDetail> {
        return dataSource.phoneDetail(pno)
    }
}
