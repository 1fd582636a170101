package com.velmebex.express.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row holder of BaseAdapter: looks its views up by id. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <T : View> findView(id: Int): T = itemView.findViewById(id)
}
