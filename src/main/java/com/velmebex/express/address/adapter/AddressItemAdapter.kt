/*
 * Keeps its own copy of the picker items and shows each item's name in one row. A tap on a row
 * goes to the one registered listener, with that row's item and view. The click lambda reads
 * itemClickListener when the tap happens, so rows bound before setOnItemClickListener still reach
 * the listener.
 */
package com.velmebex.express.address.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.configuration.api.data.AddressItemData
import com.velmebex.express.my.R

/** The rows of the province and city pickers: one name a row; a tap reports the row's item. */
class AddressItemAdapter<T : AddressItemData> : RecyclerView.Adapter<AddressItemAdapter.ItemViewHolder>() {
    private val items = ArrayList<T>()
    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun <T : AddressItemData> onItemClick(item: T, child: View?)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.addressItemName)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Clears the list before adding, so the rows always match data exactly; an empty data leaves
     * no rows and redraws all of them.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(item, it) }
    }
}
