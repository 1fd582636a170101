/*
 * Passes material-order calls straight through to the injected data source: the material list,
 * placing an order, cancelling one, and paging the order list. Each call returns the data source's
 * SingleResult unchanged, with no caching or mapping.
 */
package com.velmebex.express.repository

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.service.MaterialDatas
import com.velmebex.express.service.MaterialOrder
import com.velmebex.express.service.MaterialOrderBody
import com.velmebex.express.service.MaterialOrderList
import javax.inject.Inject

/**
 * The constructor is injectable, so the dependency graph supplies the data source.
 */
class MaterialRepository2 @Inject constructor(
    private val dataSource: MaterialOrderDatasource
) {

    suspend fun materialList(
    ): SingleResult<MaterialDatas> {
        return dataSource.materialList()
    }

    suspend fun order(
        body: MaterialOrderBody,
    ): SingleResult<MaterialOrder> {
        return dataSource.order(body)
    }

    suspend fun orderCancel(
        orderId: String,
    ): SingleResult<Any?> {
        return dataSource.orderCancel(orderId)
    }

    suspend fun orderList(
        pageNum: Int,
    ): SingleResult<MaterialOrderList> {
        return dataSource.orderList(pageNum)
    }
}
