package com.velmebex.common.coupon

/** How many coupons the user can still use. */
data class CouponBalance(val coupon_num: Int)
