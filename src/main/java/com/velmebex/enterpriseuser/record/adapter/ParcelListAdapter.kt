/*
 * Shows a list of parcel orders, with one placeholder row once a load has returned nothing.
 * Callers fill or extend the list through updateData, which also sets the flag that makes the
 * placeholder possible. The item count and view-type methods use that flag and the list size to
 * choose between parcel rows and the placeholder. Binding fills each parcel row with the
 * recipient, a summary, the price and the parcel number. Row taps and delete taps go to the
 * registered OnItemClickListener, and subclasses can change the delete button through
 * updatePnoViews.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.copytext.CopyTextView
import money.MoneyFormatter

open class ParcelListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the rows; it is read again in the row click handler, so a row's position
     * must still match this list when it is tapped.
     */
    var items: ArrayList<OrderListData> = arrayListOf()

    /**
     * When true, a tap on an item whose state is 1 goes to onParcelAlter instead of onItemClick.
     */
    var misModify = false

    /**
     * Stays false until the first updateData call, so no placeholder row is shown before any data
     * has arrived.
     */
    private var updated = false
    protected var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Without isAdapend the list is cleared first; with it the new items go after the existing
     * ones. Either way the whole list is refreshed.
     */
    fun updateData(datas: List<OrderListData>, isAdapend: Boolean = false) {
        if (!isAdapend) {
            items.clear()
        }
        updated = true
        items.addAll(datas)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        // Example: updated with 0 items gives 1 (the placeholder); not yet updated with 0 items
        // gives 0; 5 items give 5.
        return if (updated && items.size <= 0) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 of an empty list is the placeholder; every other position is a parcel
        // row.
        return (if (position == 0 && items.size == 0) ItemViewType.VIEWTYPE_EMPTY else ItemViewType.VIEWTYPE_NORMAL).ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Only parcel rows are filled; the placeholder row has no data to bind.
        if (holder.itemViewType == RecordListAdapter.ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val data = items[i]
            (holder as ParcelViewHolder).run {
                tvUserName?.text = data.dst_name
                tvUserPhone?.text = data.dst_phone
                tvUserDetail?.text = data.dst_detail_address
                tvSubscribe?.text =
                    "${data.article_category_text ?: ""} ${MoneyUtils.getWeightText(data.weight)}KG  ${data.express_category_text ?: ""} ${data.settlement_type_text ?: ""}"
                // The estimate is shown when it is positive; otherwise the stored amount is used.
                // Example: estimate 0 and stored 1250 means 1250 is formatted.
                if (data.estimate_total_amount > 0) {
                    tvPriceTap?.text = "RM"
                    tvPrice?.text = "${MoneyFormatter.getMoneyText(data.estimate_total_amount)}"
                } else {
                    tvPriceTap?.text = "RM"
                    tvPrice?.text = "${MoneyFormatter.getMoneyText(data.store_total_amount)}"
                }
                // Runs for every bound row, so each recycled view gets a click handler that refers
                // to its current item.
                updatePnoViews(this, data, i)
                if (!data.pno.isNullOrEmpty()) {
                    parcelNoTx?.visibility = View.VISIBLE
                    lineVeiw?.visibility = View.VISIBLE
                    parcelNoTx?.text = "${holder.itemView.resources?.getString(R.string.parcelNo)} ${data.pno}"
                    parcelNoTx?.run {
                        val content = parcelNoTx?.text!!
                        // The copy text is the shown text with the label and its space cut off,
                        // which leaves only the parcel number. Example: "L P123" copies "P123".
                        setDefCopyAfter(content.substring("${holder.itemView.resources?.getString(R.string.parcelNo)} ".length))
                    }
                } else {
                    parcelNoTx?.visibility = View.GONE
                    lineVeiw?.visibility = View.GONE
                    // Recycled views can still hold an old parcel number, so the text is cleared
                    // along with hiding the views.
                    parcelNoTx?.text = ""
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ItemViewType.VIEWTYPE_NORMAL.ordinal)
            ParcelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_record_pracel, parent, false))
        else EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.empty_record_list_layout, parent, false))
    }

    /**
     * Base behaviour sets the cancel handler but keeps the delete button hidden; subclasses can
     * override this to show it.
     */
    protected open fun updatePnoViews(holder: ParcelViewHolder, item: OrderListData, position: Int) {
        holder.deleteParcelView?.setOnClickListener {
            mOnItemClickListener?.onParcelCancel(item, position)
        }
        holder.deleteParcelView?.visibility = View.GONE
    }

    enum class ItemViewType {
        VIEWTYPE_NORMAL, VIEWTYPE_EMPTY
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ParcelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parcelNoTx: CopyTextView? = itemView.findViewById(R.id.parcelNo)
        var tvUserName: TextView? = itemView.findViewById(R.id.tv_user_name)
        var tvUserPhone: TextView? = itemView.findViewById(R.id.tv_user_phone)
        var tvUserDetail: TextView? = itemView.findViewById(R.id.tv_user_detail)
        var tvSubscribe: TextView? = itemView.findViewById(R.id.tv_subscribe)
        var tvPrice: TextView? = itemView.findViewById(R.id.tv_price)
        var tvPriceTap: TextView? = itemView.findViewById(R.id.tv_price_tap)
        var deleteParcelView: View? = itemView.findViewById(R.id.delelteParcel)
        var lineVeiw: View? = itemView.findViewById(R.id.line)

        init {
            itemView.setOnClickListener {
                // Reads the position at tap time, so a row that is being removed (NO_POSITION)
                // does nothing.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                items[position].run {
                    if (misModify && state == 1) {
                        mOnItemClickListener?.onParcelAlter(this, position)
                    } else {
                        mOnItemClickListener?.onItemClick(this, itemView)
                    }
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: OrderListData, itemview: View?)
        fun onParcelCancel(item: OrderListData, position: Int)
        fun onParcelAlter(item: OrderListData, position: Int)
    }


}
