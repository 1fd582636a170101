/*
 * Overrides the parcel-number part of a row bind. It wires the cancel click and sets the label
 * text, then decides visibility from the item state and misModify.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.view.View
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.my.R

open class OrderListAdapter : ParcelListAdapter() {

    override fun updatePnoViews(holder: ParcelViewHolder, item: OrderListData, position: Int) {

        holder.deleteParcelView?.setOnClickListener { mOnItemClickListener?.onParcelCancel(item, position) }
        holder.parcelNoTx?.mMainText?.text = "${holder.itemView.resources?.getString(R.string.parcelNo)} ${item.pno}"

        // Only state 2 shows the parcel number.
        holder.parcelNoTx?.visibility = if (item.state == 2) View.VISIBLE else View.GONE
        holder.lineVeiw?.visibility = if (item.state == 2) View.VISIBLE else View.GONE
        // Cancel shows only when misModify is true and the state is 1.
        holder.deleteParcelView?.visibility = if (misModify && item.state == 1) View.VISIBLE else View.GONE
        // This later assignment overrides the one above, so the divider follows misModify and
        // state 1.
        holder.lineVeiw?.visibility = if (misModify && item.state == 1) View.VISIBLE else View.GONE
    }

}
