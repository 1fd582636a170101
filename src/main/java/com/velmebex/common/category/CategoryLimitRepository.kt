/*
 * Passes limit checks to the data source unchanged; the view model calls it from its own scope.
 */
package com.velmebex.common.category

import com.velmebex.core.netx.SingleResult
import javax.inject.Inject

class CategoryLimitRepository @Inject constructor(private val dataSource: CategoryLimitDataSource) {

    suspend fun categoryLimit(body: CategoryLimitBody): SingleResult<CategoryLimit> =
        dataSource.categoryLimit(body)
}
