package com.velmebex.common.call.adapter

import android.widget.TextView
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R

/**
 * The suggested places of a search, in the platform two-line list item: the place's name, then its
 * address in color_9b9b.
 */
class AddressPlaceAdapter : BaseAdapter<AutocompletePrediction>(android.R.layout.simple_list_item_2) {
    override fun fillData(holder: BaseViewHolder, position: Int, data: AutocompletePrediction) {
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = data.getPrimaryText(null)

        holder.itemView.findViewById<TextView>(android.R.id.text2).apply {
            setTextColor(holder.itemView.resources.getColor(R.color.color_9b9b))
            text = data.getSecondaryText(null)
        }
    }
}
