/*
 * Builds a price-breakdown popup for an order and shows it straight away, just above an anchor
 * view; constructing it is enough to display it. The constructor inflates the layout and totals
 * the upcountry surcharge, which the parcel row then uses in its label. It then binds a row
 * adapter, folds the raw amounts into one summed row per charge type through summarizeAmounts, and
 * configures, measures and positions the window. The overridden setOnDismissListener wraps
 * whatever listener is given, so the constructor's callback runs on each dismissal.
 */
package com.velmebex.express.placeorder.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.OrderAmount
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.express.utils.SpannableUtils
import com.velmebex.widget.tabview.PriceView

import com.velmebex.express.my.R as ViewIds

/**
 * region_surcharge_category only matters when the parcel row carries a surcharge: 1 selects the
 * upcountry wording and any other value the travel-area wording. view is the anchor for placement,
 * and callback runs whenever the popup is dismissed.
 */
class PricePopWindow(
    region_surcharge_category: Int,
    order_amounts: List<OrderAmount>,
    private val context: Context,
    view: View,
    callback: () -> Unit
) : PopupWindow() {
    private val recyclerView: RecyclerView
    /**
     * Read lazily inside the wrapper set up by setOnDismissListener, so it only has to be assigned
     * before the first dismissal.
     */
    private var dismissCallback: () -> Unit

    init {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.layout_price_pop_window_layout, null)
        recyclerView = inflate.findViewById(R.id.recycler_price)

        //总超区价格
        val itemsAmount = order_amounts.filter { it.item == "UPCOUNTRY_AMOUNT" }
        // All UPCOUNTRY_AMOUNT entries are summed here, as in summarizeAmounts. It stays 0 when
        // none exist, so parcel rows keep their plain label.
        var itemsAmount1: Long = 0
        if (!itemsAmount.isEmpty()) {
            itemsAmount.forEach { itemsAmount1 += it.amount }
        }

        // Binds one summed OrderAmount per row. The amount always shows as "RM" plus the formatted
        // money text. The name normally shows item_text, and only a PARCEL_AMOUNT row with a
        // positive surcharge gets the bracketed suffix with a clickable span.
        val adapter = object : BaseAdapter<OrderAmount>(R.layout.item_price_layout) {
            override fun fillData(holder: BaseViewHolder, position: Int, data: OrderAmount) {
                holder.itemView.run {
                    findViewById<PriceView>(ViewIds.id.amount_view).priceData.text =
                        "RM${MoneyUtils.getMoneyText(data.amount)}"
                    if (data.item == "PARCEL_AMOUNT") {
                        // itemsAmount1 is captured once from the constructor's order_amounts. For
                        // example, item_text "Parcel" with a surcharge of 500 becomes "Parcel(" +
                        // tip text + money text of 500 + ")", and the span is attached to the
                        // region word.
                        if (itemsAmount1 > 0) {
                            if (region_surcharge_category == 1) {
                                SpannableUtils.addClickSpannable(
                                    findViewById<PriceView>(ViewIds.id.amount_view).priceName,
                                    "${data.item_text}${
                                        String.format(
                                            "(%s%s)",
                                            holder.itemView.context.getString(R.string.upcountry_tip),
                                            MoneyUtils.getMoneyText(itemsAmount1)
                                        )
                                    }",
                                    holder.itemView.context.getString(R.string.upcountry),
                                    {}
                                )
                            } else {
                                SpannableUtils.addClickSpannable(
                                    findViewById<PriceView>(ViewIds.id.amount_view).priceName,
                                    "${data.item_text}${
                                        String.format(
                                            "(%s%s)",
                                            holder.itemView.context.getString(R.string.include_travel_area_fee),
                                            MoneyUtils.getMoneyText(itemsAmount1)
                                        )
                                    }",
                                    holder.itemView.context.getString(R.string.travel_area),
                                    {}
                                )
                            }
                        } else {
                            // Both plain branches still assign the name on every bind, so a reused
                            // holder never shows an earlier row's label.
                            findViewById<PriceView>(ViewIds.id.amount_view).priceName.text =
                                data.item_text
                        }
                    } else {
                        findViewById<PriceView>(ViewIds.id.amount_view).priceName.text =
                            data.item_text
                    }
                }
            }
        }
        recyclerView.adapter = adapter

        dismissCallback = callback
        // Passing null still installs the wrapper from the override, so dismissCallback fires even
        // if no caller ever sets a listener.
        setOnDismissListener(null)
        //列表数据处理
        summarizeAmounts(adapter, order_amounts)

        contentView = inflate
        // 设置可以获取焦点
        isFocusable = true
        // Together with isFocusable, a touch outside the popup dismisses it, which also runs the
        // callback.
        isOutsideTouchable = true
        isTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural size before
        // the window is laid out. This size is needed because the declared width is MATCH_PARENT
        // and the height is WRAP_CONTENT.
        inflate.measure(0, 0)
        val measuredHeight = inflate.measuredHeight
        val measuredWidth = inflate.measuredWidth
        val array = IntArray(2)
        view.getLocationOnScreen(array)
        // The popup is centred horizontally on the anchor with its bottom edge at the anchor's
        // top. For example, an anchor at (100, 800) with width 200 and content of 400x300 gives x
        // = 100 + 100 - 200 = 0 and y = 800 - 300 = 500.
        showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            array[0] + view.width / 2 - measuredWidth / 2,
            array[1] - measuredHeight
        )
    }

    /**
     * Groups the raw amounts by item code in a fixed order: parcel and happy return, upcountry,
     * speed, insure, OPD insure, COD poundage, COD transfer, material, coupon, then total. Rows
     * follow this order whatever the input order was, and codes outside this set are dropped.
     */
    private fun summarizeAmounts(
        adapter: BaseAdapter<OrderAmount>,
        list: List<OrderAmount>
    ) {
        val sumList = mutableListOf<OrderAmount>()

        //包裹总金额
        val itemsAmount1 = list.filter {
            (it.item == "PARCEL_AMOUNT") || it.item == "HAPPY_RETURN_AMOUNT"
        }.ifEmpty { null }
        // Parcel and happy-return amounts are merged into one row. That row keeps the
        // PARCEL_AMOUNT item and text when present, so the adapter's upcountry label logic applies to it.
        itemsAmount1?.let { items ->
            var amount: Long = 0
            // Each group's amounts are summed as Long. The new row gets an empty second
            // constructor argument and takes hidden from the group's first entry.
            items.forEach {
                amount += it.amount
            }
            // If only HAPPY_RETURN_AMOUNT entries exist, the row falls back to that item and text,
            // so the adapter shows it with a plain label.
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    (items.firstOrNull { it.item == "PARCEL_AMOUNT" } ?: items[0]).item,
                    (items.firstOrNull { it.item == "PARCEL_AMOUNT" } ?: items[0]).item_text
                )
            )
        }

        //超区包裹总金额
        val itemsAmount5 = list.filter { it.item == "UPCOUNTRY_AMOUNT" }.ifEmpty { null }
        itemsAmount5?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //急速总金额
        val itemsAmount2 = list.filter { it.item == "SPEED_AMOUNT" }.ifEmpty { null }
        itemsAmount2?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //声明总金额
        val itemsAmount3 = list.filter { it.item == "INSURE_AMOUNT" }.ifEmpty { null }
        itemsAmount3?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //声明总金额 opd
        val itemsAmount6 = list.filter { it.item == "OPD_INSURE_AMOUNT" }.ifEmpty { null }
        itemsAmount6?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //代收手续费总金额
        val itemsAmount4 = list.filter { it.item == "COD_POUNDAGE_AMOUNT" }.ifEmpty { null }
        itemsAmount4?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //转运费总金额
        val itemsAmount7 = list.filter { it.item == "COD_TRANSFER_AMOUNT" }.ifEmpty { null }
        itemsAmount7?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //水果包装箱费用总金额
        val itemsAmount8 = list.filter { it.item == "MATERIAL_AMOUNT" }.ifEmpty { null }
        itemsAmount8?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            // Unlike the other groups, the material row's label comes from a string resource
            // instead of the server's item_text.
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden, items[0].item,
                    context.getString(R.string.fruit_box_not_weight)
                )
            )
        }

        //优惠卷抵扣总金额
        val itemsAmount10 = list.filter { it.item == "COUPON_AMOUNT" }.ifEmpty { null }
        itemsAmount10?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        //总金额
        val itemsAmount9 = list.filter { it.item == "TOTAL_AMOUNT" }.ifEmpty { null }
        itemsAmount9?.let { items ->
            var amount: Long = 0
            items.forEach {
                amount += it.amount
            }
            sumList.add(
                OrderAmount(
                    amount, "",
                    items[0].hidden,
                    items[0].item,
                    items[0].item_text
                )
            )
        }

        // Rows whose sum is zero or negative are removed, and the upcountry row is removed because
        // its sum only appears in the parcel label. If nothing remains, updateData is never
        // called. For example, parcel 1000, return 200, upcountry 300, coupon 0 and total 1500
        // give two rows: PARCEL_AMOUNT 1200 (with 300 in its label) and TOTAL_AMOUNT 1500.
        sumList.filter { it.amount > 0 && it.item != "UPCOUNTRY_AMOUNT" }
            .ifEmpty { null }
            ?.let { adapter.updateData(it) }
    }

    /**
     * Each call replaces the previous wrapper. The wrapper runs the given listener first, when one
     * is given, and then dismissCallback, so the constructor's callback cannot be displaced.
     */
    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        super.setOnDismissListener {
            onDismissListener?.onDismiss()
            dismissCallback.invoke()
        }
    }
}
