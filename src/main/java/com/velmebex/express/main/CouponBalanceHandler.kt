package com.velmebex.express.main

import com.velmebex.common.coupon.CouponBalance
import com.velmebex.express.my.R
import com.velmebex.widget.tabview.UserTabView
import result.ResultBlock

/** Shows the number of coupons the user can still use on the Mine tab's coupon row. */
class CouponBalanceHandler(private val fragment: MineHomeFragment) : ResultBlock<CouponBalance> {
    override fun invoke(code: Int, message: String, data: CouponBalance) {
        fragment.view?.findViewById<UserTabView>(R.id.couponBalance)?.tvMiddle?.text = data.coupon_num.toString()
    }
}
