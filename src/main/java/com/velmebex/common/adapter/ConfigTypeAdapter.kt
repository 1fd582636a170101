/*
 * Shows a selectable list of ConfigItem rows in a RecyclerView, each with its text and an icon
 * chosen from the item's numeric id. Binding and the view holder's click handler share one
 * selected index. A click on an unselected row stores its position, rebinds every row so only that
 * row is marked selected, then notifies the listener. After the first updateData call, an empty
 * list still yields one placeholder row.
 */
package com.velmebex.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.express.my.R

class ConfigTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<ConfigItem>()
    /**
     * -1 means no row is selected. The value is an adapter position, not an item id, and
     * updateData does not reset it when the list changes.
     */
    var selectedItem = -1
    private var showEmptyState = false

    private var itemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(item: ConfigItem)
    }

    override fun getItemCount(): Int {
        // Example: with no items this gives 0 before any updateData call and 1 after one.
        return if (items.size <= 0 && showEmptyState) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position check skips the empty-state placeholder row, which is left as inflated.
        if (holder is TypeViewHolder && position < items.size) {
            holder.itemView.isSelected = selectedItem == position
            (holder.itemView.findViewById<View>(R.id.typeText) as TextView).text = items[position].text
            (holder.itemView.findViewById<View>(R.id.typeImage) as? ImageView)?.run {
                // Visibility is reset first because a recycled view may have been hidden while
                // bound to an earlier id-99 row.
                visibility = View.VISIBLE
                when (items[position].id.toInt()) {
                    99 -> {
                        visibility = View.GONE
                    }
                    1 -> setImageResource(R.drawable.type1)
                    2 -> setImageResource(R.drawable.type2)
                    3 -> setImageResource(R.drawable.type3)
                    4 -> setImageResource(R.drawable.type4)
                    5 -> setImageResource(R.drawable.type5)
                    6 -> setImageResource(R.drawable.type6)
                    7 -> setImageResource(R.drawable.type7)
                    8 -> setImageResource(R.drawable.type8)
                    9 -> setImageResource(R.drawable.type9)
                    10 -> setImageResource(R.drawable.type10)
                    11 -> setImageResource(R.drawable.type11)
                    0 -> setImageResource(R.drawable.type0)
                    else -> setImageResource(R.drawable.type_other)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_type, parent, false)
        return TypeViewHolder(view)
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    inner class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // A click on the already-selected row is ignored, as is a position outside items,
                // such as -1 while a row is not yet laid out.
                if (!itemView.isSelected && adapterPosition in items.indices) {
                    selectedItem = adapterPosition
                    notifyDataSetChanged()
                    itemClickListener?.onItemClick(items[selectedItem])
                }
            }
        }
    }

    fun updateData(datas: List<ConfigItem>, keepExisting: Boolean) {
        if (!keepExisting) {
            items.clear()
        }
        // Set even when datas is empty, which turns on the single placeholder row.
        showEmptyState = true
        items.addAll(datas)
        notifyDataSetChanged()
    }
}
