/*
 * Shows a list of invoice title records in a RecyclerView, plus a single placeholder row once data
 * has loaded but the list is empty. addData, updateData and notifyDataRemoved change items and the
 * dataLoaded flag, then notify the view. getItemCount and getItemViewType read both of these to
 * choose between normal rows and the empty row. Taps on a row and taps on its edit icon go to the
 * listener set by setOnItemClickListener, together with the item at the holder's current position.
 */
package com.velmebex.common.invoice.adapter

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import com.velmebex.express.my.R

class InvoiceTitleListAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the normal rows. Binds and clicks index straight into it by position, so it
     * must only change alongside a matching notify call.
     */
    protected var items : ArrayList<InvoiceTitleDataItem> = ArrayList()

    private var emptyHint:String? = null

    /**
     * Stays false until data arrives, so before the first load getItemCount returns 0 and no empty
     * row appears. addData sets it only for a non-empty list; updateData always sets it.
     */
    private var dataLoaded: Boolean = false

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener{
        fun onItemClick(item: InvoiceTitleDataItem)

        fun onItemEditClick(item: InvoiceTitleDataItem)
    }

    /**
     * Appends rather than replaces. A null or empty list is ignored entirely, leaving dataLoaded
     * and the view unchanged.
     */
    fun addData(data: List<InvoiceTitleDataItem>?){
        if(!data.isNullOrEmpty()){
            this.items.addAll(data)
            dataLoaded = true
            notifyDataSetChanged()
        }
    }

    /**
     * Only an empty items list yields TYPE_EMPTY, which pairs with the single placeholder row that
     * getItemCount reports in that case. The enum ordinals serve as the view type ids.
     */
    override fun getItemViewType(position: Int): Int {
        if(items.size == 0){
            return InvoiceTitleListAdapter.ViewType.TYPE_EMPTY.ordinal
        }
        return InvoiceTitleListAdapter.ViewType.TYPE_NORMAL.ordinal
    }

    enum class ViewType{
        TYPE_NORMAL,TYPE_EMPTY
    }

    /**
     * Any view type other than TYPE_NORMAL's ordinal gets the empty layout and EmptyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        lateinit var viewHolder : RecyclerView.ViewHolder
        if(viewType== InvoiceTitleListAdapter.ViewType.TYPE_NORMAL.ordinal){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invoice_title,parent,false)
            viewHolder = InvoiceTitleViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_empty_invoice_layout,parent,false)
            viewHolder = EmptyViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is InvoiceTitleViewHolder){
            val item = items[position]
            if(item.default_title){
                holder.tvDefaultInvoiceTitle.visibility = View.VISIBLE
            }else{
                holder.tvDefaultInvoiceTitle.visibility = View.GONE
            }
            // Reset to the type-1 style first because holders are recycled. Otherwise a row whose
            // type is neither 1 nor 2 would keep the colours of whatever row was last bound to
            // this holder.
            holder.tvInvoiceTitleType.setBackgroundColor(context.resources.getColor(R.color.color_ffea33))
            holder.tvInvoiceTitleType.setTextColor(context.resources.getColor(R.color.color_000))
            holder.tvInvoiceTitleType.text = item.invoice_title_type_text
            when(item.invoice_title_type){
                1 -> {
                    holder.tvInvoiceTitleType.setBackgroundColor(context.resources.getColor(R.color.color_ffea33))
                    holder.tvInvoiceTitleType.setTextColor(context.resources.getColor(R.color.color_000))
                }
                2 -> {
                    holder.tvInvoiceTitleType.setBackgroundColor(context.resources.getColor(R.color.color_4b4b53))
                    holder.tvInvoiceTitleType.setTextColor(context.resources.getColor(R.color.color_fff))
                }
            }

            holder.tvInvoiceName.text = item.name
            holder.tvInvoiceNumber.text = item.identity_or_tax_no
        }else if(holder is EmptyViewHolder){
            // When emptyHint is null or empty, the layout's own text is left in place.
            if(!TextUtils.isEmpty(emptyHint)){
                holder.emptyHintView.text = emptyHint
            }
        }
    }

    /**
     * For example, after updateData(emptyList()) this returns 1 and getItemViewType gives
     * TYPE_EMPTY; before any load it returns 0.
     */
    override fun getItemCount(): Int {
        // 数据已加载但为空时，显示一个空布局项
        return if (items.size <= 0 && dataLoaded){
            1
        } else {
            items.size
        }
    }

    inner class InvoiceTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDefaultInvoiceTitle : TextView = itemView.findViewById(R.id.tv_default_invoice_title)
        var tvInvoiceTitleType : TextView = itemView.findViewById(R.id.tv_invoice_title_type)
        var tvInvoiceName : TextView = itemView.findViewById(R.id.tv_invoice_name)
        var tvInvoiceNumber : TextView = itemView.findViewById(R.id.tv_invoice_number)
        var tvEditInvoiceTitle : ImageView = itemView.findViewById(R.id.tv_edit_invoice_title)
        init {
            itemView.setOnClickListener {
                // NO_POSITION occurs while the holder is being removed or its position is pending.
                // Indexing items then would throw or pick the wrong row.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(items[adapterPosition])
                }
            }
            tvEditInvoiceTitle.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemEditClick(items[adapterPosition])
                }
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var emptyHintView:TextView = itemView.findViewById(R.id.textView3)
    }

    fun setOnItemClickListener(onItemClickListener: InvoiceTitleListAdapter.OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Removes the row at position from items and notifies that single removal, or a full change
     * when the empty row takes its place.
     */
    fun notifyDataRemoved(position: Int) {
        // position must lie within items, or removeAt throws IndexOutOfBoundsException.
        items?.removeAt(position)
        // Removing the last row takes the count from 1 real row to 1 empty row rather than to 0. A
        // single removal notice would not match that, so the whole set is refreshed.
        if (items.isEmpty() && dataLoaded) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
        }
    }

    /**
     * Replaces the whole list. A null argument just clears it, and because dataLoaded is then set,
     * the empty row is shown.
     */
    public fun updateData(data: List<InvoiceTitleDataItem>?) {
        items.clear()
        data?.let { items.addAll(it) }
        dataLoaded = true
        notifyDataSetChanged()
    }

}
