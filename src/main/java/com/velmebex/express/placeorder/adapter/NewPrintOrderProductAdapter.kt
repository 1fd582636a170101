/*
 * Binds RatesItem groups into product rows where one row is selected, and a row with two or more
 * rates also offers a standard and a second child service. setCurrentId stores the selected row
 * and service type, then redraws every row. fillData reads those two fields to pick the name and
 * tips shown, the selection highlights and whether the speed agreement link appears. Taps on the
 * child services go out through childService and taps on the speed agreement link through
 * callback, and the caller can then move the selection with setCurrentId.
 */
package com.velmebex.express.placeorder.adapter

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.RateBatch
import com.velmebex.express.placeorder.RatesItem
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.express.my.R as ViewIds

class NewPrintOrderProductAdapter(
    private val callback: () -> Unit,
    private val childService: (RateBatch, Int, Int) -> Unit // 第二个参数为父类service位置，第三个参数则为service_type
) :
    BaseAdapter<RatesItem>(R.layout.item_product_layout) {

    /**
     * Row position treated as selected; it starts at 0, so the first row is highlighted before any
     * setCurrentId call.
     */
    private var currentPosition = 0
    /**
     * Selected child service type: 1 is the standard rate, 2 the second rate. The initial 10
     * matches neither, so until setCurrentId runs the selected row shows rates[0] and no child
     * option highlight is set.
     */
    private var selectedService = 10

    /**
     * Maps express_category to an icon: 1 and 6 common, 2 speed, 5 fruit, 4 and 7 bulky; any other
     * value leaves the image already on the view.
     */
    private fun setCategoryIcon(view: ImageView, category: Int) {
        when (category) {
            //普件
            1, 6 -> {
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
            7 -> {
                view.setImageResource(R.drawable.selector_bulky)
            }
        }
    }

    /**
     * serviceType defaults to 1, so passing only a position selects the standard rate;
     * notifyDataSetChanged rebinds all rows because both the old and the new selection must
     * redraw.
     */
    fun setCurrentId(currentId: Int, serviceType: Int = 1) {
        currentPosition = currentId
        selectedService = serviceType
        notifyDataSetChanged()
    }

    /**
     * Reads data.rates[0] on every bind, so each RatesItem needs at least one rate; rates[1] is
     * shown only when there are at least two.
     */
    override fun fillData(holder: BaseViewHolder, position: Int, data: RatesItem) {
        val language = holder.itemView.context.getString(R.string.check_this_box_to_indicate_that_i_have_read_the_freight_insurance_agreement)
        val insuranceTitle = holder.itemView.context.getString(R.string.freight_insurance_agreement)
        // Only the selected row with two or more rates can show the second rate. Example: rates of
        // size 2, currentPosition 3, position 3, selectedService 2 gives rates[1]'s name and the
        // insurance agreement text as tips; every other row falls back to rates[0].
        if (data.rates.size > 1 && currentPosition == position) {
            when (selectedService) {
                1 -> {
                    holder.itemView.findViewById<TextView>(ViewIds.id.productName).text = data.rates[0].express_category_text
                    holder.itemView.findViewById<EditText>(ViewIds.id.productTips).setText(data.rates[0].tips)
                }
                2 -> {
                    holder.itemView.findViewById<TextView>(ViewIds.id.productName).text = data.rates[1].express_category_text
                    holder.itemView.findViewById<EditText>(ViewIds.id.productTips).apply {
                        // Makes the insuranceTitle part of the agreement sentence a link; tapping
                        // it performs a click on the whole row view.
                        SpannableUtils.addClickSpannable(this, language, insuranceTitle) {
                            holder.itemView.performClick()
                        }
                    }
                }
                else -> {
                    holder.itemView.findViewById<TextView>(ViewIds.id.productName).text = data.rates[0].express_category_text
                    holder.itemView.findViewById<EditText>(ViewIds.id.productTips).setText(data.rates[0].tips)
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.id.productName).text = data.rates[0].express_category_text
            holder.itemView.findViewById<EditText>(ViewIds.id.productTips).setText(data.rates[0].tips)
        }
        // Child service choices appear only with at least two rates, labelled with the names of
        // the first two rates.
        if (data.rates.size > 1) {
            holder.itemView.findViewById<Group>(ViewIds.id.group_child_service).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.id.stand_service).text = data.rates[0].express_category_text
            holder.itemView.findViewById<TextView>(ViewIds.id.happy_return_service_name).text = data.rates[1].express_category_text
            holder.itemView.findViewById<TextView>(ViewIds.id.happy_return_service_tips).text = data.rates[1].tips
        } else {
            holder.itemView.findViewById<Group>(ViewIds.id.group_child_service).visibility = View.GONE
        }
        // Price and price tips are hidden on every row.
        holder.itemView.findViewById<TextView>(ViewIds.id.productPrice).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.id.productPriceTips).visibility = View.GONE

        setCategoryIcon(holder.itemView.findViewById(ViewIds.id.productTag), data.rates[0].express_category)

        holder.itemView.findViewById<ConstraintLayout>(ViewIds.id.productView).isSelected =
            currentPosition == position
        holder.itemView.findViewById<ImageView>(ViewIds.id.productTag).isSelected =
            currentPosition == position

        // Relies on the group visibility set just above, so this must stay after the rates.size
        // check; unselected rows and single-rate rows clear both highlights.
        if (holder.itemView.findViewById<Group>(ViewIds.id.group_child_service).visibility == View.VISIBLE && currentPosition == position) {
            when (selectedService) {
                1 -> {
                    holder.itemView.findViewById<TextView>(ViewIds.id.stand_service).isSelected = true
                    holder.itemView.findViewById<ConstraintLayout>(ViewIds.id.happy_return_service).isSelected = false
                }
                2 -> {
                    holder.itemView.findViewById<TextView>(ViewIds.id.stand_service).isSelected = false
                    holder.itemView.findViewById<ConstraintLayout>(ViewIds.id.happy_return_service).isSelected = true
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.id.stand_service).isSelected = false
            holder.itemView.findViewById<ConstraintLayout>(ViewIds.id.happy_return_service).isSelected = false
        }

        // The speed agreement shows only on the selected row whose first rate is category 2.
        if (currentPosition == position && data.rates[0].express_category == 2) {
            holder.itemView.findViewById<TextView>(ViewIds.id.speed_agreement).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.id.speed_agreement).visibility = View.GONE
        }
        // The link is attached on every bind even while hidden; tapping its
        // speed_guarantee_conditions part calls callback.
        val speedLanguage =
            holder.itemView.context.getString(R.string.i_have_read_and_agree_to) +
                    holder.itemView.context.getString(R.string.speed_guarantee_conditions)
        val speedInsuranceTitle =
            holder.itemView.context.getString(R.string.speed_guarantee_conditions)
        holder.itemView.findViewById<TextView>(ViewIds.id.speed_agreement).apply {
            SpannableUtils.addClickSpannable(this, speedLanguage, speedInsuranceTitle) {
                callback.invoke()
            }
        }

        // Listeners are reset on every bind, so a recycled holder reports the row and rate it now
        // shows; types 1 and 2 match the selectedService values read above.
        holder.itemView.findViewById<TextView>(ViewIds.id.stand_service).clickWithTrigger {
            childService.invoke(data.rates[0], position, 1)
        }
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.id.happy_return_service).clickWithTrigger {
            childService.invoke(data.rates[1], position, 2)
        }
    }
}
