package com.velmebex.creditpay.api

/** A credit-pay login by the user's open id and pin. */
data class OpenLoginBody(val open_user_id: String, val user_pin: String)
