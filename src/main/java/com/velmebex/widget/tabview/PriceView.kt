package com.velmebex.widget.tabview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.my.R

/**
 * One line of a price breakdown: the item's name on the left, its amount on the right.
 */
class PriceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val priceName: TextView
    val priceData: TextView

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_price_widget, this, true)
        priceName = requireViewById(R.id.price_view_name)
        priceData = requireViewById(R.id.price_view_data)
    }
}
