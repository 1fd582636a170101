/*
 * Shows one material per row: the first image URL loaded through Glide, or a default packing
 * drawable when there is none. Each row also shows the specification, the price with a PHP suffix
 * and a formatted piece count.
 */
package com.velmebex.express.adapter

import android.widget.ImageView
import android.widget.TextView
import com.velmebex.express.my.R as R2
import com.bumptech.glide.Glide
import com.velmebex.express.service.Material
import com.velmebex.express.utils.getMoneyText

class MaterialAdapter() : BaseAdapter<Material>(R2.layout.item_md_layout) {
    override fun fillData(holder: BaseViewHolder, position: Int, data: Material) {
        // Only the first URL is shown. A null or empty list loads the default drawable, so a
        // recycled row never keeps an earlier image.
        if (data.material_urls != null && data.material_urls.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(data.material_urls[0])
                .into(holder.itemView.findViewById<ImageView>(R2.id.material_logo))
        } else {
            Glide.with(holder.itemView.context)
                .load(R2.drawable.packing_default)
                .into(holder.itemView.findViewById<ImageView>(R2.id.material_logo))
        }
        holder.itemView.findViewById<TextView>(R2.id.material_desc).text =
            data.material_specification.toString()
        holder.itemView.findViewById<TextView>(R2.id.material_price).text =
            getMoneyText(data.material_price) + "PHP"
        holder.itemView.findViewById<TextView>(R2.id.material_num).text =
            String.format(holder.itemView.context.getString(R2.string.total_pieces), data.num)

    }
}
