/*
 * Renders each shipping-product card from a RatesItem whose rates list holds a standard rate first
 * and, optionally, a happy-return rate second. The adapter-wide pair currentId and currentType,
 * set through setCurrentId, decides which card is highlighted. It also decides which rate's name,
 * tips and price that card shows, and which of its two child-service buttons is selected. Taps on
 * those buttons are not applied here; they are passed to childService with the rate, the position
 * and type 1 or 2. A tap on the speed-guarantee phrase calls callback. Every bind reads rates[0],
 * so each item needs at least one rate.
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

import money.MoneyFormatter

class ProductAdapter(private val codEnable: Boolean?, private val callback: () -> Unit, private val childService: (RateBatch, Int, Int) -> Unit) :
    BaseAdapter<RatesItem>(R.layout.item_product_layout) {
    /**
     * Position of the highlighted card; it starts at 0, so the first card is selected before any
     * setCurrentId call.
     */
    private var currentId = 0
    // 1: standard service selected, 2: happy return service selected
    private var currentType = 10
    /**
     * One flag shared by all rows; once any card's close icon clears it, it stays false for every
     * later bind.
     */
    private var showInfo = true

    /**
     * Categories 1 and 6 share one selector, as do 4 and 7; any category outside the listed ones
     * sets no image on the view.
     */
    private fun setCategoryIcon(view: ImageView, category: Int) {
        when (category) {
            1, 6 -> {
                view.setImageResource(R.drawable.selector_common)
            }
            2 -> {
                view.setImageResource(R.drawable.selector_speed)
            }
            4, 7 -> {
                view.setImageResource(R.drawable.selector_bulky)
            }
            5 -> {
                view.setImageResource(R.drawable.selector_fruit)
            }
        }
    }

    /**
     * type defaults to 1, the standard service. notifyDataSetChanged rebinds every card, so the
     * previous card's highlight, name and price are redrawn as well.
     */
    fun setCurrentId(pos: Int, type: Int = 1) {
        currentId = pos
        currentType = type
        notifyDataSetChanged()
    }

    override fun fillData(holder: BaseViewHolder, position: Int, data: RatesItem) {
        val checkText = holder.itemView.context.getString(R.string.check_this_box_to_indicate_that_i_have_read_the_freight_insurance_agreement)
        val subText = holder.itemView.context.getString(R.string.freight_insurance_agreement)

        if (data.rates.size > 1 && showInfo && codEnable == true && "MY" == "TH" && data.rates[1].express_category == 7) {
            holder.itemView.findViewById<Group>(R.id.group_info).visibility = View.VISIBLE
        }else if(data.rates.size > 1 && showInfo && codEnable == true && "MY" == "TH" && data.rates[1].express_category == 6){
            holder.itemView.findViewById<Group>(R.id.group_info).visibility = if(mDatas?.filter { it.rates.size>1 }?.size?:0>1) View.GONE else View.VISIBLE
        } else {
            holder.itemView.findViewById<Group>(R.id.group_info).visibility = View.GONE
        }

        // Hides the info group on this card straight away and clears the shared showInfo flag that
        // the visibility checks above read on later binds.
        holder.itemView.findViewById<ImageView>(R.id.product_del).clickWithTrigger {
            showInfo = false
            holder.itemView.findViewById<Group>(R.id.group_info).visibility = View.GONE
        }

        // Only the highlighted card with a second rate can switch its name and tips to the
        // happy-return rate; every other card shows rates[0].
        if (data.rates.size > 1 && currentId == position) {
            when (currentType) {
                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.productName).text = data.rates[1].express_category_text
                    // For happy return, the tips field gets the insurance-agreement sentence
                    // through SpannableUtils instead of the rate's tips. The click lambda flips
                    // the field's isSelected state on each tap.
                    holder.itemView.findViewById<EditText>(R.id.productTips).apply {
                        SpannableUtils.addClickSpannable(this, checkText, subText) {
                            holder.itemView.findViewById<EditText>(R.id.productTips).run {
                                isSelected = !isSelected
                            }
                        }
                    }
                }
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.productName).text = data.rates[0].express_category_text
                    holder.itemView.findViewById<EditText>(R.id.productTips).apply {
                        setText(data.rates[0].tips)
                    }
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.productName).text = data.rates[0].express_category_text
                    holder.itemView.findViewById<EditText>(R.id.productTips).apply {
                        setText(data.rates[0].tips)
                    }
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.productName).text = data.rates[0].express_category_text
            holder.itemView.findViewById<EditText>(R.id.productTips).apply {
                setText(data.rates[0].tips)
            }
        }

        // The two child-service buttons appear only when a second rate exists, and their labels
        // come from both rates.
        if (data.rates.size > 1) {
            holder.itemView.findViewById<Group>(R.id.group_child_service).visibility = View.VISIBLE

            holder.itemView.findViewById<TextView>(R.id.stand_service).text = data.rates[0].express_category_text
            holder.itemView.findViewById<TextView>(R.id.happy_return_service_name).text = data.rates[1].express_category_text
            holder.itemView.findViewById<TextView>(R.id.happy_return_service_tips).text = data.rates[1].tips
        } else {
            holder.itemView.findViewById<Group>(R.id.group_child_service).visibility = View.GONE
        }
        // Cases are checked in order. A speed card (category 2 on rates[0]) always adds
        // PARCEL_AMOUNT and SPEED_AMOUNT, for example 5 + 2 = 7, even when happy return is
        // selected. Otherwise, only the highlighted two-rate card with type 2 uses the second
        // rate. filter(...)[0] throws IndexOutOfBoundsException when the item is missing, so each
        // of these rates must carry PARCEL_AMOUNT, and speed rates SPEED_AMOUNT.
        val amount = when {
            data.rates[0].express_category == 2 -> {
                data.rates[0].order_amounts.filter {
                    it.item == "PARCEL_AMOUNT"
                }[0].amount + data.rates[0].order_amounts.filter {
                    it.item == "SPEED_AMOUNT"
                }[0].amount
            }
            data.rates.size > 1 && currentId == position -> {
                when (currentType) {
                    2 -> {
                        // Summing instead of taking [0] tolerates missing items: PARCEL_AMOUNT 5
                        // plus HAPPY_RETURN_AMOUNT 1 gives 6, and with neither present the sum is
                        // 0.
                        data.rates[1].order_amounts.filter {
                            it.item == "PARCEL_AMOUNT" || it.item == "HAPPY_RETURN_AMOUNT"
                        }.map { it.amount }.sum()
                    }
                    1 -> {
                        data.rates[0].order_amounts.filter {
                            it.item == "PARCEL_AMOUNT"
                        }[0].amount
                    }
                    else -> {
                        data.rates[0].order_amounts.filter {
                            it.item == "PARCEL_AMOUNT"
                        }[0].amount
                    }
                }
            }
            else -> {
                data.rates[0].order_amounts.filter {
                    it.item == "PARCEL_AMOUNT"
                }[0].amount
            }
        }

        // The price always carries a fixed RM prefix in front of the formatted amount.
        holder.itemView.findViewById<TextView>(R.id.productPrice).text = "RM${MoneyFormatter.getMoneyText(amount)}"
        setCategoryIcon(holder.itemView.findViewById<ImageView>(R.id.productTag), data.rates[0].express_category)


        // isSelected on the card and its tag drives their selector drawables, so the highlight
        // follows currentId alone.
        holder.itemView.findViewById<ConstraintLayout>(R.id.productView).run {
            isSelected = currentId == position
        }
        holder.itemView.findViewById<ImageView>(R.id.productTag).run {
            isSelected = currentId == position
        }

        // The child-button selection is drawn only on the highlighted card while the buttons are
        // visible; every other card clears both buttons.
        if (holder.itemView.findViewById<Group>(R.id.group_child_service).visibility == View.VISIBLE && currentId == position) {
            when (currentType) {
                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.stand_service).run {
                        isSelected = false
                    }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.happy_return_service).run {
                        isSelected = true
                    }
                }
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.stand_service).run {
                        isSelected = true
                    }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.happy_return_service).run {
                        isSelected = false
                    }
                }
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.stand_service).run {
                isSelected = false
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.happy_return_service).run {
                isSelected = false
            }
        }

        // The speed-guarantee agreement line is shown only on the highlighted card whose first
        // rate is the speed category.
        if (currentId == position && data.rates[0].express_category == 2) {
            holder.itemView.findViewById<TextView>(R.id.speed_agreement).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.speed_agreement).visibility = View.GONE
        }

        // The span is rebuilt on every bind. The guarantee-conditions phrase is passed as the
        // sub-text, and its click handler invokes callback.
        val text = holder.itemView.context.getString(R.string.i_have_read_and_agree_to) + holder.itemView.context.getString(R.string.speed_guarantee_conditions)
        val sub = holder.itemView.context.getString(R.string.speed_guarantee_conditions)
        holder.itemView.findViewById<TextView>(R.id.speed_agreement).apply { SpannableUtils.addClickSpannable(this, text, sub) { callback() } }

        // The listeners are reattached on each bind, so a recycled view reports this row's
        // position. data.rates[1] is read only when the happy-return button is tapped, and that
        // button is visible only when a second rate exists.
        holder.itemView.findViewById<TextView>(R.id.stand_service).clickWithTrigger {
            childService(data.rates[0], position, 1)
        }
        holder.itemView.findViewById<ConstraintLayout>(R.id.happy_return_service).clickWithTrigger {
            childService(data.rates[1], position, 2)
        }
    }
}
