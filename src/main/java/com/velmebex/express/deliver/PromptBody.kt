package com.velmebex.express.deliver

/**
 * Asks the server which prompts (notices, refusals) apply to a parcel's route: the receiver's
 * address codes, then the sender's (src_), and the prompt types wanted.
 */
data class PromptBody(
    val country_code: String? = null,
    val province_code: String? = null,
    val city_code: String? = null,
    val district_code: String? = null,
    val postal_code: String? = null,
    val src_country_code: String? = null,
    val src_province_code: String? = null,
    val src_city_code: String? = null,
    val src_district_code: String? = null,
    val src_postal_code: String? = null,
    val prompt_types: List<String>? = null,
    val scene_type_codes: List<String>? = null
)
