package com.velmebex.express.biz.speed

import java.io.Serializable

/**
 * One factor of a promotion strategy: the factor it stands for (11 fruit speed, 21 fruit weight,
 * 22 fruit size ...), whether the speed service is forced, the texts the app shows for it and, for
 * the fruit validation, the weight (grams) and size (cm) rules.
 */
data class ServiceFactorData(
    val factor: Float,
    val force_speed: Boolean?,
    val content_list: List<PromotionContent>?,
    val app_promotion_content: PromotionContent?,
    val fruit_validator_rule: List<FruitValidatorRule>?,
    val default_promotion_content: PromotionContent? = null
) : Serializable

/** A text of a promotion factor, and the service it is about (content_name: speed, declare_insure ...). */
data class PromotionContent(val message: String?, val content_name: String? = null) : Serializable

/** A fruit parcel rule: the largest sum of length, width and height (cm) and the heaviest weight (grams). */
data class FruitValidatorRule(val max_sum_of_lwh: Int, val max_weight: Int) : Serializable
