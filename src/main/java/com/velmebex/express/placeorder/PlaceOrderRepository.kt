/*
 * Every method here suspends, so it must be called from a coroutine. Nothing here catches
 * exceptions, so anything the data source throws reaches the caller unchanged. The only dependency
 * is the PlaceOrderDataSource that Hilt injects through the constructor.
 */
package com.velmebex.express.placeorder

import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.record.OrderDetailData
import com.velmebex.enterpriseuser.record.WareHouseBean
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.rate.data.OrderSuccessData
import javax.inject.Inject

/**
 * Hands each call to the data source and returns its SingleResult unchanged.
 */
class PlaceOrderRepository @Inject constructor(private val dataSource: PlaceOrderDataSource) {

    suspend fun relation(): SingleResult<List<Relation>> = dataSource.relation()

    suspend fun find(body: HappyReturnBody): SingleResult<List<HappyReturnItems>> = dataSource.find(body)

    suspend fun rateBatch(body: RateBatchBody): SingleResult<Rates> = dataSource.rateBatch(body)

    suspend fun selectWareHouse(pno: String): SingleResult<WareHouseBean> = dataSource.selectWareHouse(pno)

    suspend fun opdInsure(body: OpdInsureBody): SingleResult<OpdInsureData> = dataSource.opdInsure(body)

    suspend fun labelExpressCategory(body: LabelRateBatchBody): SingleResult<Rates> =
        dataSource.labelExpressCategory(body)

    suspend fun getOrderDetail(orderId: String): SingleResult<OrderDetailData> = dataSource.getOrderDetail(orderId)

    suspend fun cSubmitOrder(body: CSubmitBody): SingleResult<OrderSuccessData> = dataSource.cSubmitOrder(body)

    suspend fun cAlterParcelInfo(orderId: String, body: CAlterSubmitBody): SingleResult<Any> =
        dataSource.cAlterParcelInfo(orderId, body)

    /**
     * The result keeps the nullable CourierData of the KA submit, so a successful result may still
     * carry no courier.
     */
    suspend fun bSubmitOrder(body: BSubmitBody): SingleResult<CourierData?> = dataSource.bSubmitOrder(body)

    /**
     * Declared as SingleResult<out Any?>, so callers can only read its value as Any?.
     */
    suspend fun bAlterParcelInfo(orderId: String, body: BAlterSubmitBody): SingleResult<out Any?> =
        dataSource.bAlterParcelInfo(orderId, body)

    /**
     * Takes the body before the order number, the reverse of the API's argument order, and passes
     * them on in the data source's order.
     */
    suspend fun verificationOrderBox(body: ParcelAnalysingBody, orderNo: String): SingleResult<Any> =
        dataSource.verificationOrderBox(body, orderNo)
}
