package com.velmebex.express.main

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment

/** The orders of a courier call placed with a coupon; opened from the order form, which then closes. */
class CouponOrderListActivity : OrderDetailActivity() {

    companion object {
        fun call(fragment: Fragment, view: View, orderList: List<OrderList>) {
            fragment.startActivity(
                Intent(view.context, CouponOrderListActivity::class.java)
                    .putExtra(ORDER_LIST, CallOrderList(true, null, null, orderList))
            )
        }
    }
}
