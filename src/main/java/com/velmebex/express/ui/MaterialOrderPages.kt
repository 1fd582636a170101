package com.velmebex.express.ui

import com.velmebex.express.adapter.MaterialOrderAdapter
import com.velmebex.express.service.MaterialOrderList

/** Shows a page of the order history: the first page replaces the rows, later pages add to them. */
fun MaterialOrderAdapter.setData(page: Int, data: MaterialOrderList) {
    if (page == 1) updateData(data.items ?: emptyList()) else addData(data.items)
}
