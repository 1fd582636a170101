/*
 * Binds ProcessingStatus items to item_processing_result rows, putting each item's text into the
 * tv_ipr TextView; fillData is called once per bound position.
 */
package com.velmebex.express.operation

import android.widget.TextView
import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.enterpriseuser.record.ProcessingStatus
import com.velmebex.express.my.R
import com.velmebex.express.my.R.id as ViewIds

class ProcessingStatusAdapter : BaseAdapter<ProcessingStatus>(R.layout.item_processing_result) {
    override fun fillData(holder: BaseViewHolder, position: Int, data: ProcessingStatus) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_ipr).text = data.text
    }

}
