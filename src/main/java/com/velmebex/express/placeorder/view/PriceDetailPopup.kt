/*
 * Builds and at once shows a popup that lists an order's price lines above an anchor view.
 * Construction inflates the layout, connects a PriceAdapter to the RecyclerView, and condenses the
 * raw OrderAmount list into one summed row per known item code. It then measures the content and
 * shows the popup. The overridden dismiss-listener setter wraps any listener so the supplied
 * callback also runs, and init calls it once so the callback fires even when no listener is given.
 */
package com.velmebex.express.placeorder.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.OrderAmount
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.widget.tabview.PriceView
import com.velmebex.express.my.R as ViewIds

/**
 * The popup appears as soon as it is constructed, anchored to view. materialAmount is added to the
 * total row, and callback runs on every dismiss.
 */
class PriceDetailPopup(
    private var materialAmount: Long,
    order_amounts: List<OrderAmount>,
    private val context: Context,
    view: View,
    private var callback: () -> Unit,
): PopupWindow() {

    private val recyclerView: RecyclerView
    /**
     * Holds the summed UPCOUNTRY_AMOUNT from the last populateAmounts call, kept although that row
     * is not listed.
     */
    private var upcountryAmount = 0L

    /**
     * Binds each row's PriceView: the amount passes through MoneyUtils.getMoneyText with an "RM"
     * prefix, and the label comes from item_text.
     */
    class PriceAdapter: BaseAdapter<OrderAmount>(R.layout.item_price_layout) {
        override fun fillData(holder: BaseViewHolder, position: Int, data: OrderAmount) {
            holder.itemView.findViewById<PriceView>(ViewIds.id.amount_view).priceData.text = "RM" + MoneyUtils.getMoneyText(data.amount)
            holder.itemView.findViewById<PriceView>(ViewIds.id.amount_view).priceName.text = data.item_text
        }
    }

    /**
     * For each known item code, in a fixed order, matching entries are summed into one row that
     * takes hidden, item and item_text from the first match. Codes not named here are dropped, and
     * the total row is always appended last.
     */
    private fun populateAmounts(adapter: BaseAdapter<OrderAmount>, fillList: List<OrderAmount>) {
        val temList = mutableListOf<OrderAmount>()
        // parcel and happy-return fees are merged into one row shown under the parcel item
        val parcelAmounts = fillList.filter { it.item == "PARCEL_AMOUNT" || it.item == "HAPPY_RETURN_AMOUNT"}
        if (parcelAmounts.isNotEmpty()) {
            temList.add(OrderAmount(parcelAmounts.map { it.amount }.sum(), "", parcelAmounts[0].hidden, parcelAmounts.filter { it.item == "PARCEL_AMOUNT" }[0].item, parcelAmounts.filter { it.item == "PARCEL_AMOUNT" }[0].item_text))
        }

        val upcountryAmounts = fillList.filter { it.item == "UPCOUNTRY_AMOUNT" }
        if (upcountryAmounts.isNotEmpty()) {
            temList.add(OrderAmount(upcountryAmounts.map{ it.amount }.sum(), "", upcountryAmounts[0].hidden, upcountryAmounts[0].item, upcountryAmounts[0].item_text))
        }

        val fruitAmounts = fillList.filter { it.item == "MATERIAL_AMOUNT" }
        if (fruitAmounts.isNotEmpty()) {
            // The material row takes its label from a string resource rather than from the entry's
            // item_text.
            temList.add(OrderAmount(fruitAmounts.map{ it.amount }.sum(), "", fruitAmounts[0].hidden, fruitAmounts[0].item, context.getString(R.string.fruit_box_not_weight)))
        }

        val bkAmounts = fillList.filter { it.item == "TASK_MATERIAL_AMOUNT" }
        if (bkAmounts.isNotEmpty()) {
            temList.add(OrderAmount(bkAmounts.map{ it.amount }.sum(), "", bkAmounts[0].hidden, bkAmounts[0].item, bkAmounts[0].item_text))
        }

        val speedAmounts = fillList.filter { it.item == "SPEED_AMOUNT" }
        if (speedAmounts.isNotEmpty()) {
            temList.add(OrderAmount(speedAmounts.map{ it.amount }.sum(), "", speedAmounts[0].hidden, speedAmounts[0].item, speedAmounts[0].item_text))
        }

        val insureAmounts = fillList.filter { it.item == "INSURE_AMOUNT" }
        if (insureAmounts.isNotEmpty()) {
            temList.add(OrderAmount(insureAmounts.map{ it.amount }.sum(), "", insureAmounts[0].hidden, insureAmounts[0].item, insureAmounts[0].item_text))
        }

        val opdInsureAmounts = fillList.filter { it.item == "OPD_INSURE_AMOUNT" }
        if (opdInsureAmounts.isNotEmpty()) {
            temList.add(OrderAmount(opdInsureAmounts.map{ it.amount }.sum(), "", opdInsureAmounts[0].hidden, opdInsureAmounts[0].item, opdInsureAmounts[0].item_text))
        }

        val codAmounts = fillList.filter { it.item == "COD_POUNDAGE_AMOUNT" }
        if (codAmounts.isNotEmpty()) {
            temList.add(OrderAmount(codAmounts.map{ it.amount }.sum(), "", codAmounts[0].hidden, codAmounts[0].item, codAmounts[0].item_text))
        }

        val bankAmounts = fillList.filter { it.item == "COD_TRANSFER_AMOUNT" }
        if (bankAmounts.isNotEmpty()) {
            temList.add(OrderAmount(bankAmounts.map{ it.amount }.sum(), "", bankAmounts[0].hidden, bankAmounts[0].item, bankAmounts[0].item_text))
        }

        val couponAmounts = fillList.filter { it.item == "COUPON_AMOUNT" }
        if (couponAmounts.isNotEmpty()) {
            temList.add(OrderAmount(couponAmounts.map{ it.amount }.sum(), "", couponAmounts[0].hidden, couponAmounts[0].item, couponAmounts[0].item_text))
        }

        val totalAmounts = fillList.filter { it.item == "TOTAL_AMOUNT"}
        if (totalAmounts.isNotEmpty()) {
            // The extra material amount is added only when a TOTAL_AMOUNT entry exists; for
            // example, totals of 1000 and 500 with materialAmount 300 give 1800.
            val amountValue  = totalAmounts.map{ it.amount }.sum() + materialAmount
            temList.add(OrderAmount(amountValue, "", totalAmounts[0].hidden, totalAmounts[0].item,  totalAmounts[0].item_text))
        }

        val ucAmounts = temList.filter { it.item == "UPCOUNTRY_AMOUNT" }
        // Without an UPCOUNTRY_AMOUNT entry in order_amounts, the upcountry amount is 0.
        upcountryAmount = ucAmounts.firstOrNull()?.amount ?: 0L

        // the upcountry row is kept aside and not listed
        val filterList = temList.filter { it.amount > 0 && it.item != "UPCOUNTRY_AMOUNT" }
        // If nothing is left, updateData is not called and the adapter keeps the data it already
        // had.
        if (filterList.isNotEmpty()){
            adapter.updateData(filterList)
        }
    }

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_price_pop_window_layout, null)
        recyclerView = contentView.findViewById(R.id.recycler_price)
        val priceAdapter = PriceAdapter()
        recyclerView.adapter = priceAdapter
        populateAmounts(priceAdapter, order_amounts)
        // Passing null still goes through the override below, which installs the wrapper so
        // callback runs on dismiss even if no other listener is ever set.
        setOnDismissListener(null)

        this.contentView = contentView
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // dismiss it, which then triggers callback.
        setFocusable(true)
        setOutsideTouchable(true)
        setTouchable(true)
        this.width = RecyclerView.LayoutParams.MATCH_PARENT
        this.height = RecyclerView.LayoutParams.WRAP_CONTENT
        // Zero specs mean MeasureSpec.UNSPECIFIED, so the content reports its natural size, which
        // the offsets below need before showing.
        contentView.measure(0,0)
        val popH = contentView.measuredHeight
        val popW = contentView.measuredWidth

        // show centered horizontally above the anchor view
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // x centres the popup over the anchor and y puts its bottom edge at the anchor's top; for
        // example, an anchor at x 100 with width 200 and popW 100 gives x 150.
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 2 - popW / 2, location[1] - popH)
    }


    /**
     * Every listener set here, including any set later, is wrapped so callback still runs after
     * it.
     */
    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        // The callback runs when the popup is dismissed, after the given listener, if any.
        super.setOnDismissListener {
            onDismissListener?.onDismiss()
            callback.invoke()
        }
    }
}
