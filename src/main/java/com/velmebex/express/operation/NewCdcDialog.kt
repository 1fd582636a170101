/*
 * Shows a centered dialog that lists settlement types as selectable rows and reports the confirmed
 * choice to the caller. The constructor inflates the layout, preselects the row that matches the
 * passed type, wires the confirm and price views, then shows the dialog. Row taps update
 * selectedType and selectedIndex, which the adapter reads on each redraw to set every row's icon.
 * Confirm dismisses and hands selectedType to mTypeCallback; the price view instead dismisses and
 * runs the other callback.
 */
package com.velmebex.express.operation

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.SettlementType
import com.velmebex.utils.clickWithTrigger

class NewCdcDialog(
    context: Context?,
    list: MutableList<SettlementType>,
    settlementType: SettlementType? = null,
    callback: (SettlementType) -> Unit,
    other: () -> Unit,
    style: Int = R.style.bootom_dialog,
) : Dialog(context!!, style) {

    private var recyclerView: RecyclerView? = null

    private var confirmView: TextView? = null

    // 点击寄件人cdc选择确认返回
    var mTypeCallback: ((SettlementType) -> Unit)? = null

    /**
     * Holds exactly two texts, added in init; rows read them by adapter position, so row 0 shows
     * cdc_type_one and row 1 shows cdc_type_two.
     */
    private val cdcTypeTexts = arrayListOf<String>()
    private var priceView: TextView? = null
    private val cancelCallback: () -> Unit

    /**
     * Current choice; confirm does nothing while it is null. selectedIndex tracks the same row so
     * the adapter knows which icon to draw as selected.
     */
    private var selectedType: SettlementType? = null
    private var selectedIndex: Int = 0

    var mContext: Context? = null

    init {
        mContext = context
        mTypeCallback = callback
        cancelCallback = other
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cdc_layout, null)
        cdcTypeTexts.addAll(mutableListOf(context!!.getString(R.string.cdc_type_one), mContext!!.getString(R.string.cdc_type_two)))
        priceView = view.findViewById(R.id.cdcPrice)
        // With only one settlement type, the price view is hidden, and its tap path to the other
        // callback goes with it.
        if (list.size == 1){
            priceView?.visibility = View.GONE
        }
        recyclerView = view.findViewById(R.id._recycler_cdc)
        confirmView = view.findViewById(R.id._bt_cdc)
        initListener(settlementType, list)
        show()
        setContentView(view)
    }

    private fun initListener(selectedType: SettlementType? = null, list: MutableList<SettlementType>) {

        // Acts only when a row is selected, and dismisses before invoking the callback.
        confirmView?.clickWithTrigger {
            this.selectedType?.let { type ->
                dismiss()
                mTypeCallback?.invoke(type)
            }

        }

        priceView?.clickWithTrigger {
            dismiss()
            cancelCallback.invoke()
        }

        // 选中相应的cdc类型
        val index = selectedType?.let {
            val indexData = list.find {list_item ->
                list_item.settlementType == selectedType.settlementType
            }
            indexData?.let { list.indexOf(it) }
        } ?: 0
        // The index comes from matching settlementType. For example, types 1 and 2 with a
        // preselected 2 give index 1. A null preselection or no match falls back to 0, so the
        // first row starts selected.
        if (index != -1) {
            selectedIndex = index
            this.selectedType = list[index]
        }

        val adapter = object : BaseAdapter<SettlementType>(R.layout.item_cdc_type_layout) {
            override fun fillData(holder: BaseViewHolder, position: Int, data: SettlementType) {
                holder.itemView.findViewById<TextView>(R.id._item_cdc_type).text = data.settlementTypeText
                holder.itemView.findViewById<TextView>(R.id._item_cdc_type_more).text = cdcTypeTexts[position]
                // The tag shows only on rows whose settlementType equals 2.
                holder.itemView.findViewById<TextView>(R.id.tag_cdc).visibility = if (data.settlementType == 2) View.VISIBLE else View.GONE

                if (position == selectedIndex) {
                    (holder.itemView.findViewById(R.id._item_type_status) as ImageView).setImageResource(R.drawable.icon_selected)
                } else {
                    (holder.itemView.findViewById(R.id._item_type_status) as ImageView).setImageResource(R.drawable.icon_unselect)
                }
                // Tapping a row's status icon moves the selection to that row;
                // notifyDataSetChanged redraws every row so the previously selected one switches
                // back to the unselected icon.
                holder.itemView.findViewById<ImageView>(R.id._item_type_status).clickWithTrigger {
                    this@NewCdcDialog.selectedType = data
                    selectedIndex = position
                    notifyDataSetChanged()
                }
            }
        }
        this.recyclerView?.adapter = adapter
        adapter.updateData(list)
    }

    override fun show() {
        // Centers the window at full width, with height set by its content and a transparent,
        // unpadded background. The attributes are set before super.show() so the first display
        // already uses them.
        val attributes = window?.attributes?.also {
            it.gravity = Gravity.CENTER
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = attributes
        super.show()
    }
}
