package com.velmebex.express.user.api.common

/**
 * A logged-in consumer ("C") user as the server returns it and the user cache keeps it.
 */
data class UserData(
    var profile: Profile? = null,
    /** The session the login answer opened; SessionInterceptor sends it with every request. */
    var session_id: String? = null
) {

    data class Profile(
        var id: Long? = null,
        var mobile: String? = null,
        var head_picture_url: String? = null,
        var cod_enabled: Boolean? = null,
        var register_cod_enabled: Boolean? = null,
        var support_two_decimal_cod_enabled: Boolean = false,
        var cod_amount_max: Long? = null,
        var approve_enabled: Boolean? = null,
        var approve_state: Int? = null,
        var real_approve_state: Int? = null,
        var has_num_and_images: Boolean = false,
        var beneficiary_enabled: Boolean? = null,
        var use_promo_enable: Boolean = false,
        var fruit_enable: Boolean = false,
        var fruit_product_enable: Boolean = false,
        var bulky_enable: Boolean = false,
        var max_length: Int = 0,
        var max_width: Int = 0,
        var max_height: Int = 0,
        var max_sum_of_lwh: Int = 0,
        var max_weight: Int = 0,
        var agreement_list: List<String>? = null,
        var pin: String? = null,
        var open_user_id: String? = null,
        var flp_pin: String? = null,
        var flp_open_user_id: String? = null,
        var otp_token: String? = null
    )
}
