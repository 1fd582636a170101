/*
 * Holds its own list of the zones last handed to updateAdapter, so changes to the caller's list
 * only show after the next call. Each row's click handler is set once, when its holder is made,
 * and reads the zone at the row's current position. A recycled row therefore reports the zone it
 * shows now.
 */
package com.velmebex.express.address_lib

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R

/**
 * The zones found in the local address table: district, city, province and postal code on one line
 * (the English names on a second line when the zone has them); a tap reports the zone.
 */
class QueryAddressListAdapter : RecyclerView.Adapter<QueryAddressListAdapter.ZoneViewHolder>() {
    private val items = ArrayList<AddressTableItem>()
    private var itemClickListener: AddressItemClickListener? = null

    interface AddressItemClickListener {
        fun onItemClick(addressItem: AddressTableItem)
    }

    inner class ZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val address: TextView = itemView.findViewById(R.id.item_query_address_tv)
        val enAddress: TextView = itemView.findViewById(R.id.item_query_address_en_tv)

        init {
            itemView.setOnClickListener {
                // A row being removed or not yet laid out has NO_POSITION, so a tap on it reports
                // nothing instead of reading items[-1].
                if (adapterPosition != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(items[adapterPosition])
            }
        }
    }

    fun setOnItemClickListener(listener: AddressItemClickListener) {
        itemClickListener = listener
    }

    /** Shows the zones found for keyWord. */
    @SuppressLint("NotifyDataSetChanged")
    fun updateAdapter(addressList: List<AddressTableItem>, keyWord: String?) {
        // Replaces the whole list and redraws every row, so an empty addressList leaves the view
        // empty.
        items.clear()
        items.addAll(addressList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder =
        ZoneViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_query_address, parent, false))

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        val item = items[position]
        holder.address.text = "${item.district_name} ${item.city_name} ${item.province_name}  ${item.postal_code}"
        // Only city_en_name decides whether the English line shows; the district and province
        // English names are not checked.
        if (item.city_en_name.isNullOrEmpty()) {
            holder.enAddress.visibility = View.GONE
        } else {
            // Set back to visible on every bind, because a recycled holder may still be GONE from
            // a zone without English names.
            holder.enAddress.visibility = View.VISIBLE
            holder.enAddress.text =
                "${item.district_en_name} ${item.city_en_name} ${item.province_en_name}  ${item.postal_code}"
        }
    }
}
