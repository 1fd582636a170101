/*
 * Supplies a list adapter whose rows inflate the empty-feedback layout; fillData binds nothing, so
 * each row shows that layout unchanged.
 */
package com.velmebex.express.suggestion.adapter

import com.velmebex.express.adapter.BaseAdapter
import com.velmebex.express.adapter.BaseViewHolder
import com.velmebex.express.my.R

/**
 * 空反馈适配器
 */
class EmptyFeedbackAdapter : BaseAdapter<Any>(R.layout.item_empty_feedback_layout) {

    override fun fillData(holder: BaseViewHolder, position: Int, data: Any) {
    }

}
