/*
 * RecyclerView adapter that lists PlaceOrder parcels. Each row shows the receiver's name and
 * phone, an address block with parcel type and weight, a COD amount when COD is enabled, the order
 * total when one exists, and a surcharge marker for one restricted code. Edit taps go to
 * OnItemClickListener.onItemClick. Delete taps open a confirmation dialog; when confirmed, it
 * removes the item from items and then calls onDelete. updateData replaces the whole list and
 * redraws every row.
 */
package com.velmebex.enterpriseuser.main.adapter

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.PlaceOrder
import money.MoneyFormatter
import org.jetbrains.anko.alert
import com.velmebex.express.my.R.id as ViewIds

class ParcelListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public, mutable backing list; updateData and the delete dialog change it, and any other
     * caller that changes it must notify the adapter.
     */
    var items: ArrayList<PlaceOrder> = arrayListOf()
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ParcelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_parcel, parent, false))

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tempView = holder.itemView
        // Every view in the row is set again on each bind, because recycled rows still hold the
        // previous order's values.
        val data = items[position]
        "${data.name} ${data.phone}".let {
            (tempView.findViewById<View>(R.id.tvNamePhone) as TextView).text = it
        }
        (tempView.findViewById<View>(R.id.addressDetail) as TextView).text = StringBuilder()
                .append(data.detail_address).append("\n")
                .append(data.mReceiverAddressTableItem?.district_name).append("  ")
                .append(data.mReceiverAddressTableItem?.city_name).append(" ")
                .append(data.mReceiverAddressTableItem?.province_name).append("\n")
                .append(data.mTypeData?.text).append(" ")
                .append(data.mWeightValue).append("KG").toString()
        // The edit tap sends the listener the item and the position captured when the row was
        // bound.
        tempView.findViewById<View>(R.id.ivEdit)?.setOnClickListener {
            dispatchItemClick(data, tempView, position, it)
        }
        tempView.findViewById<View>(R.id.ivDelete)?.setOnClickListener {
            // The current position is read on tap, and the dialog removes the item found there.
            showDeleteDialog(holder, this, holder.adapterPosition, it)
        }
        // One visibility value drives both the COD flag and the COD amount, so they always show or
        // hide together.
        val visible = if (data.cod_enabled) View.VISIBLE else View.GONE
        tempView.findViewById<View>(R.id.flagCod)?.visibility = visible
        val codNumber = tempView.findViewById<View>(R.id.codNumber) as TextView
        codNumber.visibility = visible
        codNumber.text = MoneyFormatter.getMoneyText(data.cod_amount)

        val deliverFee = tempView.findViewById<View>(R.id.deliverFee) as TextView
        // The total shows only when the amounts hold a TOTAL_AMOUNT entry.
        val total = data.order_amounts?.firstOrNull { it.item == "TOTAL_AMOUNT" }
        if (total != null) {
            val tempFee = MoneyFormatter.getMoneyText(total.amount)
            // The text is the label, a space, then the amount. The span covers the last
            // tempFee.length characters, so if tempFee is "12.50" in a 15-character string,
            // characters 10 to 15 are colored.
            val style = SpannableString(deliverFee.run {
                resources.getString(R.string.totalCost) + " " + tempFee
            })
            style.setSpan(ForegroundColorSpan(deliverFee.resources.getColor(R.color.color_fe00)),
                    style.length - tempFee.length, style.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            deliverFee.text = style
        } else {
            // Cleared on purpose, so a recycled row never keeps another order's total.
            deliverFee.text = ""
        }

        // restrictedEnable is compared with == true, so null counts as false; the marker shows
        // only when restrictedCode is also 2.
        if (data.restrictedEnable == true && data.restrictedCode == 2) {
            holder.itemView.findViewById<View>(R.id.freightIncreaseFifty).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.freightIncreaseFifty).visibility = View.GONE
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Copies the new elements into the existing list, so later changes to the caller's list do not
     * reach the adapter.
     */
    fun updateData(newData: List<PlaceOrder>) {
        items.clear()
        items.addAll(newData)
        notifyDataSetChanged()
    }

    inner class ParcelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // No-op listener: the item itself reacts to no clicks
            itemView.setOnClickListener { }
        }

    }

    private fun dispatchItemClick(data: PlaceOrder, itemView: View, position: Int, view: View) {
        onItemClickListener?.onItemClick(data, itemView, position)
    }

    /**
     * The target item is captured by identity when the dialog opens. If pos is -1 because the
     * holder is no longer attached, getOrNull gives null, and confirming then matches no item.
     */
    private fun showDeleteDialog(holder: RecyclerView.ViewHolder, adapter: ParcelListAdapter, pos: Int, view: View) {
        // Declared before the builder so the button lambdas inside it can dismiss the dialog once
        // it exists.
        var alert: DialogInterface? = null
        val target = adapter.items.getOrNull(pos)
        alert = holder.itemView.context?.alert {
            // The content is inflated through the top activity, while the dialog itself is built
            // on the row's context.
            val dialogContent = LayoutInflater.from(ExpressApplication.instance().mTopActivity).inflate(R.layout.hint_onebtn, null)
            dialogContent.findViewById<TextView>(ViewIds.tvHint).text = ExpressApplication.instance().getString(R.string.deleteConfirm)
            dialogContent.findViewById<TextView>(ViewIds.tvCancel).text = ExpressApplication.instance().getString(R.string.cancel)
            dialogContent.findViewById<TextView>(ViewIds.tvConfirm).text = ExpressApplication.instance().getString(R.string.confirm)
            dialogContent.findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { alert?.dismiss() }
            dialogContent.findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
                alert?.dismiss()
                // Removes the item shown when the dialog opened, then refreshes everything before
                // telling the listener about the deletion.
                val index = adapter.items.indexOfFirst { it === target }
                // If the item was already removed, or the list was replaced while the dialog was
                // open, index is -1, nothing is removed and onDelete is not called.
                if (index >= 0) {
                    adapter.items.removeAt(index)
                    adapter.notifyDataSetChanged()
                    adapter.onItemClickListener?.onDelete()
                }
            }
            customView = dialogContent
        }?.show()
    }

    /**
     * onItemClick is used for edit taps; onDelete is called only after a confirmed removal.
     */
    interface OnItemClickListener {
        fun onItemClick(codOrder: PlaceOrder, itemView: View?, position: Int)
        fun onDelete()
    }

}
