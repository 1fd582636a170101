package com.velmebex.express.user.api.ka

import com.velmebex.express.user.api.pub.VersionInfo

/**
 * A logged-in enterprise ("KA") user as the KA login returns it and the user cache keeps it.
 */
data class KAUserData(
    var profile: Profile? = null,
    var version_info: VersionInfo? = null,
    /** The session the KA login answer opened; SessionInterceptor sends it with every request. */
    var session_id: String? = null
) {

    data class Profile(
        var id: String? = null,
        var name: String? = null,
        var cod_enabled: Boolean = false,
        var support_two_decimal_cod_enabled: Boolean = false,
        var cod_amount_max: Long? = null,
        var settlement_category: Int = 0,
        var settlement_category_text: String? = null,
        var authentication_type: Int = 0,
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
        /** The default warehouse address, kept as the server sent it; read back as WarehouseAddressData. */
        var ka_default_warehouse: Any? = null,
        var agreement_list: List<String>? = null,
        var open_user_id: String? = null,
        var user_pin: String? = null,
        /** The secret of the account's ID code (its time-based key), as the consumer's profile has one. */
        var otp_token: String? = null
    )
}
