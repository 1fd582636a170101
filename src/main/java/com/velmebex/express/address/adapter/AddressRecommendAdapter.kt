/*
 * Shows plain strings as suggestion rows: the shared BaseAdapter inflates
 * item_addressrecommend_layout, and fillData writes each string into that row's tv_ia_msg text
 * view.
 */
package com.velmebex.express.address.adapter

import android.widget.TextView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.my.R as ViewIds

class AddressRecommendAdapter : BaseAdapter<String>(
    itemLayoutId = R.layout.item_addressrecommend_layout
) {
    override fun fillData(holder: BaseViewHolder, position: Int, data: String) {
        holder.itemView.findViewById<TextView>(ViewIds.id.tv_ia_msg).text = data
    }

}
