/*
 * Builds on the shared address list. Only normal rows use the item_address_operation layout with
 * its edit and delete buttons; every other view type keeps the parent's holder and binding. Both
 * buttons share one click listener and pass the clicked view, so edit and delete differ only in
 * which view reaches the listener.
 */
package com.velmebex.enterpriseuser.receiveradderess.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.address.OnViewClickListener
import com.velmebex.express.address.adapter.AddressListAdapter
import com.velmebex.express.address.adapter.ViewType
import com.velmebex.express.my.R
import com.velmebex.widget.contacts.AdminContactsView
import postal.TrackingTextHelper

/**
 * The enterprise receiver book's rows with their edit and delete actions; each tap goes to listener
 * with the row's address and position.
 */
class AddressBookListAdapter(private val listener: OnViewClickListener) : AddressListAdapter() {

    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contacts: AdminContactsView = itemView.findViewById(R.id.addressContacts)

        init {
            // The position is read when the tap happens, not when the row is bound, so the item
            // still matches the row after inserts or removals. A row pending removal or layout
            // gives NO_POSITION, and the tap is dropped.
            val onClick = View.OnClickListener { view ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.onViewClick(view, items[position], position)
                }
            }
            itemView.findViewById<View>(R.id.editAddress).setOnClickListener(onClick)
            itemView.findViewById<View>(R.id.deleteAddress).setOnClickListener(onClick)
            // The layout's default-address checkboxes are hidden once per holder, and nothing here
            // binds them.
            itemView.findViewById<CheckBox>(R.id.defaultDeliverAddress).visibility = View.GONE
            itemView.findViewById<CheckBox>(R.id.defaultReceiverAddress).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types other than TYPE_NORMAL fall back to the parent, and onBindViewHolder sends those
        // holders back to the parent by checking the holder type.
        if (viewType != ViewType.TYPE_NORMAL.ordinal) {
            return super.onCreateViewHolder(parent, viewType)
        }
        return BookViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_address_operation, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BookViewHolder) {
            super.onBindViewHolder(holder, position)
            return
        }
        val item = items[position]
        // For example, phone "0812" with phone2 "0899" shows "0812,0899", while a null or empty
        // phone2 shows phone alone.
        val phone = if (item.phone2.isNullOrEmpty()) item.phone else "${item.phone},${item.phone2}"
        // The street address goes on the first line, and district, city and province on the next.
        // A null postal code is passed to resolvePostalCode as an empty string.
        val address = "${item.detail_address} \n${item.district_name} ${item.city_name} ${item.province_name}" +
            TrackingTextHelper.resolvePostalCode(item.postal_code ?: "")
        holder.contacts.updateViews(item.name, phone, address, null, mSearchKeyword)
    }
}
