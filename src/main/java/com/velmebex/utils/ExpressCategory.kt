package com.velmebex.utils

/** The express_category codes the server uses. */
enum class ExpressCategory(val value: Int) {
    COMMON(1),
    SPEED(2),
    BULKY(4),
    FRUIT(5)
}
