package com.velmebex.express.flp.api

/** A passed face-liveness check, handed to the wallet page (on_fle_walletBiopsy_success). */
data class BiopsyData(
    val biz_token: String,
    val error_code: String
)
