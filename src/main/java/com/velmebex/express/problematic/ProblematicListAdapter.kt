/*
 * Binds each problem-parcel row with the parcel number, a status label and result text. On pending
 * pages it also shows a deadline line whose date part is coloured. The shared mPageTypes field
 * chooses between pending and processed rows, so it must be set before any row is bound.
 */
package com.velmebex.express.problematic

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.common.adapter.getSting
import com.velmebex.express.my.R
import com.velmebex.problem.shipment.api.data.ProblematicItem
import com.velmebex.utils.setDefCopyAfter
import com.velmebex.widget.copytext.CopyTextView

class ProblematicListAdapter : BaseAdapter<ProblematicItem>(R.layout.item_problematic) {

    override fun fillData(holder: BaseViewHolder, position: Int, data: ProblematicItem) {
        holder.findView<CopyTextView>(R.id._waybill_num).text = "${holder.itemView.context.getString(R.string.parcelNo)} ${data.pno}"
        // Gets the bare pno by cutting the label and one space off the front; with a 9-character
        // label the number starts at index 10.
        val wayillNum=holder.findView<CopyTextView>(R.id._waybill_num).text.substring((holder.itemView.context.getString(R.string.parcelNo))
               .toString()
                .length+" ".length)
      holder.findView<CopyTextView>(R.id._waybill_num).setDefCopyAfter(wayillNum)
        holder.findView<TextView>(R.id._item_status).text = if(mPageTypes=="USER_PENDING"){  holder.itemView.context.getString(R.string.to_be_processed_)}else{holder.itemView.context.getString(R.string.processed)}
        holder.findView<TextView>(R.id._deal_result).text = data.diff_marker_category_text
        if(mPageTypes=="USER_PENDING") {

            holder.findView<TextView>(R.id._end_time).visibility = View.VISIBLE
            // user_operated_end_at is taken as seconds and scaled to milliseconds, so 60 becomes
            // 60000; the pattern always gives 16 characters.
            val num = "${(java.text.SimpleDateFormat("dd/MM/yyyy HH:mm")).format(java.util.Date((data.user_operated_end_at * 1000).toLong()))}"
            val modifyText="${getSting(R.string.please_process_the_waybill_information_before_12).toString()}${num}"
            val str = SpannableString(modifyText)
            // Only the trailing date is coloured: with a 20-character prompt and a 16-character
            // date, the span covers 20 to 36.
            str.setSpan(ForegroundColorSpan(Color.parseColor("#FB2020")), modifyText.length-num.length, modifyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.findView<TextView>(R.id._end_time).text =str
        }
        else {
            holder.findView<TextView>(R.id._end_time).visibility = View.GONE
        }
    }

    var mPageTypes=""//USER_PENDING待处理 SOLVED已处理

}
