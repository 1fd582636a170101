/*
 * Binds feedback entries to rows of the complaint-and-suggestion list, styling each row's status
 * badge from its reply_status code. The caller loads the first page through setList, appends later
 * pages through addAll, then redraws the list itself. fillData picks a badge background and a text
 * colour from the same status code, then copies the status name, type, content and creation time
 * into the row's text views.
 */
package com.velmebex.express.suggestion.adapter

import android.graphics.Color
import android.widget.TextView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R
import com.velmebex.express.suggestion.SuggestionItem
import com.velmebex.express.my.R as ViewIds

/**
 * the adapter of feedback list
 */
class FeedBackAdapter : BaseAdapter<SuggestionItem>(R.layout.item_complaint_suggestion_layout) {

    /** Replaces the rows with the first page; the caller redraws. */
    fun setList(list: List<SuggestionItem>) {
        // Clearing before adding makes the list hold exactly the new page; if mDatas is null, both
        // safe calls do nothing.
        mDatas?.clear()
        mDatas?.addAll(list)
    }

    /** Appends a further page; the caller redraws. */
    fun addAll(list: List<SuggestionItem>) {
        mDatas?.addAll(list)
    }

    override fun fillData(holder: BaseViewHolder, position: Int, data: SuggestionItem) {
        val statusStateColor: Int
        // Statuses "0", "1" and "3" each get their own background; any other code, "2" included,
        // falls to shape_feedback_3.
        val statusBackgroundResId = when (data.reply_status) {
            "0" ->
                R.drawable.shape_feedback_2
            "1" ->
                R.drawable.shape_feedback_1
            "3" ->
                R.drawable.shape_feedback_4
            else -> R.drawable.shape_feedback_3
        }
        // Each listed status gets its own text colour, but "2" and the else branch use the same
        // value, so an unlisted code such as "5" is coloured like "2".
        statusStateColor = when (data.reply_status) {
            "0" ->
                Color.parseColor("#E18C00")

            "1" ->
                Color.parseColor("#1474E4")

            "2" ->
                Color.parseColor("#5AB300")

            "3" ->
                Color.parseColor("#303133")
            else -> Color.parseColor("#5AB300")
        }
        // Colour and background come from the two lookups above, while the shown label is the
        // server's reply_status_name, not the code itself.
        holder.itemView.findViewById<TextView>(ViewIds.id._question_status).setTextColor(statusStateColor)
        holder.itemView.findViewById<TextView>(ViewIds.id._question_status).setBackgroundResource(statusBackgroundResId)
        holder.itemView.findViewById<TextView>(ViewIds.id._question_status).text = data.reply_status_name
        holder.itemView.findViewById<TextView>(ViewIds.id._question_type).text = data.type_info
        holder.itemView.findViewById<TextView>(ViewIds.id._question_content).text = data.content
        holder.itemView.findViewById<TextView>(ViewIds.id._question_time).text = data.create_time

    }

}
