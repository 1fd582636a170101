package com.velmebex.express.placeorder

import java.io.Serializable

/** A product a print order can be sent with: its express category and that category's name. */
data class PrintOrderProduct(
    val express_category: Int,
    val express_category_txt: String?
) : Serializable
