/*
 * Extends AddressListAdapter but builds and binds only the address rows (view type
 * TYPE_NORMAL.ordinal); the base still creates and binds every other view type, such as the empty
 * hint. Each address row shares one click handler across edit, delete and both default check
 * boxes. The handler passes the tapped view on, so the listener can tell the actions apart by its
 * id. The row text joins the phones and the full address, and the base's mSearchKeyword is passed
 * along to the contacts view.
 */
package com.velmebex.express.address.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.address.OnViewClickListener
import com.velmebex.express.my.R
import com.velmebex.widget.contacts.AdminContactsView
import postal.TrackingTextHelper

/**
 * The address book's rows with their actions: edit, delete, and the default toggle of the book's kind
 * (sender addresses: default sender; receiver addresses: default receiver). Each tap goes to listener
 * with the row's address and position.
 */
class WithOperationAddressListAdapter(
    private val addressType: Int,
    private val listener: OnViewClickListener
) : AddressListAdapter() {

    inner class OperationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contacts: AdminContactsView = itemView.findViewById(R.id.addressContacts)
        val defaultDeliver: CheckBox = itemView.findViewById(R.id.defaultDeliverAddress)
        val defaultReceiver: CheckBox = itemView.findViewById(R.id.defaultReceiverAddress)

        init {
            val onClick = View.OnClickListener { view ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.onViewClick(view, items[position], position)
                }
            }
            itemView.findViewById<View>(R.id.editAddress).setOnClickListener(onClick)
            itemView.findViewById<View>(R.id.deleteAddress).setOnClickListener(onClick)
            defaultDeliver.setOnClickListener(onClick)
            defaultReceiver.setOnClickListener(onClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != ViewType.TYPE_NORMAL.ordinal) {
            return super.onCreateViewHolder(parent, viewType)
        }
        return OperationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_address_operation, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is OperationViewHolder) {
            super.onBindViewHolder(holder, position)
            return
        }
        val item = items[position]
        // Example: phone "081" with phone2 "082" shows as "081,082"; a null or empty phone2 shows
        // phone alone.
        val phone = if (item.phone2.isNullOrEmpty()) item.phone else "${item.phone},${item.phone2}"
        // The detail address goes on the first line, then the district, city and province,
        // followed by the postal code as resolvePostalCode renders it; a null postal code is
        // passed on as an empty string.
        val address = "${item.detail_address} \n${item.district_name} ${item.city_name} ${item.province_name}" +
            TrackingTextHelper.resolvePostalCode(item.postal_code ?: "")
        holder.contacts.updateViews(item.name, phone, address, null, mSearchKeyword)
        // address_type 1 is the book of sender addresses, 2 the receivers'.
        val senderBook = addressType == 1
        holder.defaultDeliver.visibility = if (senderBook) View.VISIBLE else View.GONE
        holder.defaultReceiver.visibility = if (senderBook) View.GONE else View.VISIBLE
        // Both check states are set on every bind, including the hidden box, so a recycled row
        // never keeps an earlier row's ticks.
        holder.defaultDeliver.isChecked = item.src_default
        holder.defaultReceiver.isChecked = item.dst_default
    }
}
