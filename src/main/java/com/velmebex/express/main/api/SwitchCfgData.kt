package com.velmebex.express.main.api

/**
 * Feature switches from the server: the MY_* entries of the Mine page are shown when 1; the
 * *_enable flags turn a delivery service off for the user kind. [flag] is the market variant (1 to 4)
 * the home screen stores in ViewVisibilitySwitch (4 when the server names none, as
 * DefaultVisibilitySwitch), [fcomm] the customer-service page it names (null: the build's own).
 */
data class SwitchCfgData(
    var MY_INVOICES: Int = 0,
    var MY_COUPON: Int = 0,
    var MY_RECEIPT: Int = 0,
    var flash_partner_despatch_enable: Boolean = false,
    var flash_home_despatch_enable: Boolean = false,
    var panda_fruit_enable: Boolean = false,
    var flag: Int = 4,
    var fcomm: String? = null
)
