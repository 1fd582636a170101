/*
 * Shows a list of AddressData in a RecyclerView, each row drawn by an AdminContactsView, with a
 * single empty-hint row once data has loaded and the list is empty. updateData fills or extends
 * the list and sets hasData, which getItemCount reads to choose between address rows and the hint
 * row. notifyDataRemoved deletes one entry in place. Row clicks reach the listener set through
 * setOnItemClickListener.
 */
package com.velmebex.express.address.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.widget.contacts.AdminContactsView
import postal.TrackingTextHelper

open class AddressListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemClickListener: AddressItemClickListener? = null
    protected var items = ArrayList<AddressData>()
    protected var mSearchKeyword: String? = null

    /**
     * Stays false until the first updateData call, so before any load the adapter reports zero
     * rows instead of the empty hint.
     */
    private var hasData: Boolean = false
    private var emptyHint: String? = null

    interface AddressItemClickListener {
        fun onItemClick(addressData: AddressData)
    }

    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // A click that arrives while the row is being removed or laid out has no position
                // and is ignored, so items is never indexed with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                this@AddressListAdapter.itemClickListener?.onItemClick(items[adapterPosition])
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var emptyHintView: TextView = itemView.findViewById(R.id.textView3)
    }

    // Once data has been loaded, an empty list shows a single empty-hint row
    override fun getItemCount(): Int {
        return if (items.size > 0 || !hasData) {
            items.size
        } else {
            1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.size == 0) {
            ViewType.TYPE_EMPTY.ordinal
        } else {
            ViewType.TYPE_NORMAL.ordinal
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataRemoved(position: Int) {
        this.items.removeAt(position)
        // Removing the last entry after a load leaves the row count at 1, because the hint row
        // takes its place. A single-item removal notice would not match that count, so everything
        // is refreshed and the hint row is bound.
        if (items.isEmpty() && hasData) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddressViewHolder) {
            val item = items[position]
            val view = holder.itemView as AdminContactsView
            view.setBackgroundColor(Color.WHITE)

            val name: String? = item.name
            // With phone "123" and phone2 "456" this gives "123,456"; a null or empty phone2
            // leaves phone on its own.
            val phone = item.phone2.run {
                if (isNullOrEmpty()) {
                    item.phone
                } else {
                    "${item.phone},${item.phone2}"
                }
            }.toString()
            // Builds the detail address, a line break, then district, city and province, with the
            // resolved postal code appended straight after the province with no space; a null
            // postal code is passed as an empty string.
            val address = item.detail_address.run {
                "${item.detail_address} \n${item.district_name} ${item.city_name} ${item.province_name}${TrackingTextHelper.resolvePostalCode(item.postal_code ?: "")}"
            }
            view.updateViews(name, phone, address, null, mSearchKeyword)
        } else if (holder is EmptyViewHolder) {
            // An empty hint leaves the text the empty layout already shows.
            if (!TextUtils.isEmpty(emptyHint)) {
                holder.emptyHintView.text = emptyHint
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.TYPE_NORMAL.ordinal) {
            val view = AdminContactsView(parent.context)
            return AddressViewHolder(view)
        }else{
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_empty_address_layout, parent, false)
            return EmptyViewHolder(itemView)
        }
    }

    fun setOnItemClickListener(itemClickListener: AddressItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(
        addressList: List<AddressData>?,
        isAppend: Boolean,
        searchKeyword: String? = "",
        emptyHint: String? = "",
    ) {
        // Without append the old rows are dropped. Every call replaces the hint and keyword,
        // appends included, and a null list still marks data as loaded and triggers a refresh.
        if (!isAppend) {
            this.items.clear()
        }
        this.emptyHint = emptyHint
        this.mSearchKeyword = searchKeyword
        this.hasData = true
        if (addressList != null) {
            this.items.addAll(addressList)
        }
        notifyDataSetChanged()
    }
}
