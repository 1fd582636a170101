package com.velmebex.configuration.api.data

/** An item of the address pickers' lists (province, city, district): the name its row shows. */
interface NamedItemData {
    val name: String?
}
