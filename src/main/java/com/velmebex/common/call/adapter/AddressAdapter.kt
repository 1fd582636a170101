/*
 * Binds AddressData into the platform two-line list layout, putting mainText in the first line and
 * secondaryText, recoloured from a colour resource, in the second.
 */
package com.velmebex.common.call.adapter

import android.widget.TextView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.common.location.AddressData
import com.velmebex.express.my.R

class AddressAdapter : BaseAdapter<AddressData>(android.R.layout.simple_list_item_2) {
    override fun fillData(holder: BaseViewHolder, position: Int, data: AddressData) {
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = data.mainText

        holder.itemView.findViewById<TextView>(android.R.id.text2).apply {
            setTextColor(holder.itemView.resources.getColor(R.color.color_9b9b))
            text = data.secondaryText.toString()
        }
    }
}
