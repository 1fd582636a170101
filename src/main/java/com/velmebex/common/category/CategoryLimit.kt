package com.velmebex.common.category

/**
 * The limits of an item type as the server checked a parcel against them: the heaviest weight
 * (grams) and the largest sum of length, width and height (cm) it takes; null where the type has no
 * such limit.
 */
data class CategoryLimit(
    val article_category: Long,
    val max_weight: Long?,
    val max_sum_of_lwh: Int?
)

/** A parcel of item type article_category, its sides in cm and its weight in grams. */
data class CategoryLimitBody(
    val article_category: Long,
    val length: Int,
    val width: Int,
    val height: Int,
    val weight: Double
)
