/*
 * Binds a fixed list of CardTypeItem values into rows inflated from item_card_type, showing each
 * item's cardName. A row tap hands that row's item to onItemClickListener.
 */
package com.velmebex.identity.certification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.identity.data.CardTypeItem

/** The document types to pick from: one name a row; a tap reports the type. */
class CardTypeAdapter(private val cardTypes: List<CardTypeItem>) : RecyclerView.Adapter<CardTypeAdapter.CardTypeHolder>() {

    /**
     * Stays null until the screen sets it; taps before then do nothing.
     */
    var onItemClickListener: CardTypeSelectCallback? = null

    interface CardTypeSelectCallback {
        fun onItemClick(cardTypeItem: CardTypeItem)
    }

    class CardTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.cardTypeName)
    }

    /**
     * The list is fixed at construction, so the count never changes afterwards.
     */
    override fun getItemCount(): Int = cardTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardTypeHolder =
        CardTypeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_type, parent, false))

    override fun onBindViewHolder(holder: CardTypeHolder, position: Int) {
        val item = cardTypes[position]
        holder.name.text = item.cardName
        // The listener is read at tap time, so one set after binding still receives the tap; the
        // item bound here is the one reported.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(item) }
    }
}
