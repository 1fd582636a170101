/*
 * Binds PrintOrderProduct items into product rows with one selected row, each row showing a single
 * category name and icon. setCurrentId stores the selected position and redraws all rows. fillData
 * compares that position with each row's own to set the selection state and to decide whether the
 * speed agreement link appears, whose linked title calls callback.
 */
package com.velmebex.express.placeorder.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.PrintOrderProduct
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.express.my.R as ViewIds

class PrintOrderProductAdapter(private val callback: () -> Unit) :
    BaseAdapter<PrintOrderProduct>(R.layout.item_product_layout) {

    /**
     * Selected row position; 0 at start, so the first row is highlighted until setCurrentId is
     * called.
     */
    private var currentPosition = 0

    /**
     * Only categories 1, 2, 5 and 4 get icons here; any other value leaves the view's existing
     * image.
     */
    private fun setCategoryIcon(view: ImageView, category: Int) {
        when (category) {
            //普件
            1 -> {
                view.setImageResource(R.drawable.selector_common)
            }
            //急速件
            2 -> {
                view.setImageResource(R.drawable.selector_speed)
            }
            //水果件
            5 -> {
                view.setImageResource(R.drawable.selector_fruit)
            }
            4 -> {
                view.setImageResource(R.drawable.selector_bulky)
            }
        }
    }

    fun setCurrentId(currentId: Int) {
        currentPosition = currentId
        notifyDataSetChanged()
    }

    /**
     * Price and price tips are hidden and the child service views are not touched; only name,
     * icon, selection and the speed agreement are bound.
     */
    override fun fillData(holder: BaseViewHolder, position: Int, data: PrintOrderProduct) {
        holder.itemView.findViewById<TextView>(ViewIds.id.productPriceTips).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.id.productPrice).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.id.productName).text = data.express_category_txt
        setCategoryIcon(holder.itemView.findViewById(ViewIds.id.productTag), data.express_category)

        holder.itemView.findViewById<ConstraintLayout>(ViewIds.id.productView).isSelected =
            currentPosition == position

        holder.itemView.findViewById<ImageView>(ViewIds.id.productTag).isSelected =
            currentPosition == position

        // Example: with currentPosition 2, the row at position 2 with category 2 shows the
        // agreement, while a category 2 row at position 0 hides it.
        if (currentPosition == position && data.express_category == 2) {
            holder.itemView.findViewById<TextView>(ViewIds.id.speed_agreement).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.id.speed_agreement).visibility = View.GONE
        }
        // Built on every bind regardless of visibility; the full sentence and its
        // speed_guarantee_conditions title go to SpannableUtils, with callback as the tap action.
        val language =
            holder.itemView.context.getString(R.string.i_have_read_and_agree_to) +
                holder.itemView.context.getString(R.string.speed_guarantee_conditions)
        val insuranceTitle =
            holder.itemView.context.getString(R.string.speed_guarantee_conditions)
        holder.itemView.findViewById<TextView>(ViewIds.id.speed_agreement).apply {
            SpannableUtils.addClickSpannable(this, language, insuranceTitle) {
                callback.invoke()
            }
        }
    }
}
