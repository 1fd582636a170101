/*
 * Builds a plain scrolling list in code, with no layout file, from the CallOrderList under
 * ORDER_LIST; CouponOrderListActivity reuses it by filling that extra.
 */
package com.velmebex.express.main

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.velmebex.core.activity.BaseActivity
import com.velmebex.express.my.R
import money.MoneyFormatter

/** Shows the orders a courier call made (the extra [ORDER_LIST]): each parcel number, receiver and freight. */
open class OrderDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, gives null, and the screen then shows only the
        // heading.
        val orders = intent.getSerializableExtra(ORDER_LIST) as? CallOrderList
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply { setText(R.string.orderSubmitted) })
        orders?.orderList?.forEach { order ->
            list.addView(TextView(this).apply {
                // A null parcel number or receiver prints as empty text; MoneyFormatter formats
                // the freight.
                text = "${getString(R.string.parcelNo)} ${order.pno ?: ""}  ${order.dst_name ?: ""}  " +
                    MoneyFormatter.getMoneyText(order.total_amount)
            })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    companion object {
        const val ORDER_LIST = "order_list"
    }
}
