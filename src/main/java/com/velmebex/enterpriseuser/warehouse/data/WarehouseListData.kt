package com.velmebex.enterpriseuser.warehouse.data

/** One page of the warehouse list; last_page is true when no page follows. */
data class WarehouseListData(
    val ka_warehouse_dtos: List<WarehouseAddressData>,
    val last_page: Boolean
)
