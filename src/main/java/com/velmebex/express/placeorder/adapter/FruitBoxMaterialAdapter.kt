/*
 * Binds each packaging-material row. It picks a box picture from the row's code, shows the volume,
 * the material price and the freight price (both formatted by MoneyUtils.getCodText), and draws a
 * checked box on the one row whose position equals the stored index. The selection changes only
 * through setCurrentId, which stores the index and rebinds every row so the old mark clears. The
 * constructor flag hides the check image in view-only lists.
 */
package com.velmebex.express.placeorder.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.deliver.FruitBoxMaterialData
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils

// see: true hides the check box
class FruitBoxMaterialAdapter(private val see: Boolean = false) :
    BaseAdapter<FruitBoxMaterialData>(R.layout.item_fruit_material) {
    /**
     * -1 matches no adapter position, so no row shows as checked until setCurrentId is called.
     */
    private var currentId = -1

    fun setCurrentId(pos: Int) {
        currentId = pos
        notifyDataSetChanged()
    }

    override fun fillData(holder: BaseViewHolder, position: Int, data: FruitBoxMaterialData) {
        // drawable resource ids per material code
        val imgId = when (data.code.toInt()) {
            // Codes 101 to 106 each have their own drawable, and any other code falls back to the
            // default picture.
            101 -> R.drawable.fruit_box_101
            102 -> R.drawable.fruit_box_102
            103 -> R.drawable.fruit_box_103
            104 -> R.drawable.fruit_box_104
            105 -> R.drawable.fruit_box_105
            106 -> R.drawable.fruit_box_106
            else -> R.drawable.fruit_box_default
        }
        holder.itemView.findViewById<ImageView>(R.id.boxView)
            .setImageResource(imgId)
        holder.itemView.findViewById<TextView>(R.id.materialSize)
            .text = data.volume
        holder.itemView.findViewById<TextView>(R.id.materialPrice)
            .text = MoneyUtils.getCodText(data.price)
        holder.itemView.findViewById<TextView>(R.id.freightPrice)
            .text = MoneyUtils.getCodText(data.freight_price)

        // INVISIBLE keeps the check image's space in the layout, so the row keeps the same shape
        // whether or not the box is shown.
        holder.itemView.findViewById<ImageView>(R.id.materialCheck)
            .visibility = if (see) View.INVISIBLE else View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.materialCheck)
            .setImageResource(
                if (currentId == position) R.mipmap.checkbox_checked
                else R.mipmap.checkbox_no
            )
    }
}
