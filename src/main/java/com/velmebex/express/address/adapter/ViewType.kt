package com.velmebex.express.address.adapter

/** The rows of an address list: an address, or the single empty-list hint (by ordinal as the view type). */
enum class ViewType {
    TYPE_NORMAL,
    TYPE_EMPTY
}
