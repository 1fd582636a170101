package com.velmebex.common.coupon

/** The page shown once a month on the home screen. */
data class ScreenPage(val pop_url: String?)
