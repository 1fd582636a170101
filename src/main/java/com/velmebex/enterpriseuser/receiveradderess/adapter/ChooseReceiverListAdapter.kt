/*
 * Keeps the parent's holders and binding, and adds a whole-row tap only to normal rows. Other view
 * types get no click.
 */
package com.velmebex.enterpriseuser.receiveradderess.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.address.OnViewClickListener
import com.velmebex.express.address.adapter.AddressListAdapter
import com.velmebex.express.address.adapter.ViewType

/** The enterprise receiver book's rows to choose from: a tap on a row goes to listener with its address. */
class ChooseReceiverListAdapter(private val listener: OnViewClickListener) : AddressListAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        if (viewType == ViewType.TYPE_NORMAL.ordinal) {
            // The listener is set once per holder. The position is read at tap time, so a recycled
            // or moved holder reports its current row, and a row pending removal is ignored.
            holder.itemView.setOnClickListener { view: View ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.onViewClick(view, items[position], position)
                }
            }
        }
        return holder
    }
}
