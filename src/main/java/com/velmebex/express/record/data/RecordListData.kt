package com.velmebex.express.record.data

import com.velmebex.enterpriseuser.record.RecordItemData

/** One page of the user's pickup tasks, newest first; last_page ends load-more. */
data class RecordListData(
    val records: List<RecordItemData>,
    val last_page: Boolean
)
