/*
 * Read-only summary of chosen materials. Each row shows the first image or a default packing
 * drawable, the specification, the price formatted by getMoneyText without a currency label, and
 * the count as plain text. No click handling is added beyond BaseAdapter's.
 */
package com.velmebex.express.adapter

import android.widget.ImageView
import android.widget.TextView
import com.velmebex.express.my.R as R2
import com.bumptech.glide.Glide
import com.velmebex.express.service.MaterialData
import com.velmebex.express.utils.getMoneyText

class MaterialReviewAdapter() : BaseAdapter<MaterialData>(R2.layout.item_material_review_layout) {

    override fun fillData(holder: BaseViewHolder, position: Int, data: MaterialData) {

            // A null or empty URL list falls back to the default drawable.
            if (data.urls != null && data.urls.isNotEmpty()) {
                Glide.with(holder.itemView.context)
                    .load(data.urls[0])
                    .into(holder.itemView.findViewById<ImageView>(R2.id.boxView))
            } else {
                Glide.with(holder.itemView.context)
                    .load(R2.drawable.packing_default)
                    .into(holder.itemView.findViewById<ImageView>(R2.id.boxView))
            }
            holder.itemView.findViewById<TextView>(R2.id.materialSize).text = data.specification
            holder.itemView.findViewById<TextView>(R2.id.materialPrice).text = getMoneyText(data.price)
            holder.itemView.findViewById<TextView>(R2.id.materialNumber).text = data.num.toString()


    }
}
