/*
 * Holds search-history strings and shows each one as a tappable text row. A tap passes the row's
 * position and its string to the constructor callback. setSearchList replaces the whole list, and
 * clearPositionData removes one entry; both refresh every row.
 */
package com.velmebex.enterpriseuser.record.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R
import com.velmebex.express.my.R as ViewIds

class SearchHistoryAdapter(
    private val onItemListener: (position: Int, pno: String) -> Unit
) : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    val historyList = arrayListOf<String>()

    fun clearPositionData(position: Int) {
        // A position outside 0 until size throws IndexOutOfBoundsException.
        historyList.removeAt(position)
        notifyDataSetChanged()
    }

    override fun getItemCount() = historyList.size

    fun setSearchList(histories: List<String>) {
        historyList.clear()
        historyList.addAll(histories)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val data = i.let { historyList[it] }
        holder.mHistoryTextView.text = data
        holder.mHistoryTextView.setOnClickListener {
            // i is the position captured when the row was bound, so this check stops a tap from
            // reading past the end of a list that has since become shorter.
            if (i < historyList.size) {
                onItemListener.invoke(i, historyList[i])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false).let {
            ViewHolder(it)
        }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mHistoryTextView: TextView = itemView.findViewById(ViewIds.id.searchHistoryItem)
    }
}
