/*
 * Lists customer records in a RecyclerView with two view types: a normal record row, and a single
 * placeholder row when the list is empty. getItemCount, getItemViewType and onCreateViewHolder
 * agree on that choice, so position 0 of an empty list inflates the empty layout and
 * onBindViewHolder leaves it unbound. Row taps and the cancel and edit buttons go to one optional
 * OnItemActionListener. updateData replaces the whole list and redraws every row.
 */
package com.velmebex.express.record.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.express.record.data.CustomerRecordData
import money.MoneyFormatter

class CRecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the backing list, read by position in the bind and click handlers. updateData
     * changes its contents in place and keeps the same reference.
     */
    var items = ArrayList<CustomerRecordData>()

    private var listener: OnItemActionListener? = null

    // An empty list still shows one placeholder row
    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 1
    }

    /**
     * Only position 0 of an empty list is the placeholder; e.g. with 3 items, positions 0 to 2 are
     * all VIEWTYPE_NORMAL. The enum ordinal serves as the int type, so NORMAL is 0 and EMPTY is 1.
     */
    override fun getItemViewType(position: Int): Int {
        val isEmpty = (position == 0) and items.isNullOrEmpty()
        return (if (isEmpty) ItemViewType.VIEWTYPE_EMPTY else ItemViewType.VIEWTYPE_NORMAL).ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val itemView = holder.itemView
            // Normal rows exist only when items is non-empty, so position falls within items.
            val data = this.items[position]
            itemView.findViewById<TextView>(R.id.tvSubmitTime).text = MoneyFormatter.getStandardDate(data.created_at)
            itemView.findViewById<TextView>(R.id.tvSrcCity).text = data.src_province_name
            itemView.findViewById<TextView>(R.id.tvSrcName).text = data.src_name

            itemView.findViewById<TextView>(R.id.tvStatus).text = data.state

            itemView.findViewById<TextView>(R.id.tvDstCity).text = data.dst_province_name
            itemView.findViewById<TextView>(R.id.tvDstName).text = data.dst_name

            itemView.findViewById<TextView>(R.id.tvStatusTitle).text = data.state

            // The operate bar and its divider show only when user_order_state is 0 or 1. Any other
            // value, e.g. 2, hides both.
            itemView.findViewById<View>(R.id.llOperate).visibility = if (data.user_order_state == 0 || data.user_order_state == 1) View.VISIBLE else View.GONE
            itemView.findViewById<View>(R.id.line).visibility = if (data.user_order_state == 0 || data.user_order_state == 1) View.VISIBLE else View.GONE
            // These lambdas capture data and position at bind time, so the listener gets the row
            // as it was bound.
            itemView.findViewById<View>(R.id.cancelOrder).setOnClickListener { listener?.onCancelTask(data, position) }
            itemView.findViewById<View>(R.id.editOrder).setOnClickListener { listener?.onEditTask(data, position) }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == ItemViewType.VIEWTYPE_NORMAL.ordinal) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_creord, parent, false)
            NormalViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.empty_record_list_layout, parent, false)
            EmptyViewHolder(itemView)
        }
    }

    inner class NormalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v ->
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                val task = items[pos]
                listener?.onItemClick(task, itemView)
            }
        }

    }

    inner class EmptyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

    fun setOnItemClickListener(listener: OnItemActionListener) {
        this.listener = listener
    }

    fun updateData(datas: List<CustomerRecordData>) {
        this.items.clear()
        this.items.addAll(datas)
        // notifyDataSetChanged rebinds every row. An empty datas list switches the view to the
        // single placeholder row.
        notifyDataSetChanged()
    }

    interface OnItemActionListener{
        fun onEditTask(item: CustomerRecordData, pos: Int)
        fun onCancelTask(item: CustomerRecordData, pos: Int)
        fun onItemClick(item: CustomerRecordData, view: View?)
    }

    enum class ItemViewType {
        VIEWTYPE_NORMAL, VIEWTYPE_EMPTY
    }

}
