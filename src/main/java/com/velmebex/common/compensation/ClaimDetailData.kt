package com.velmebex.common.compensation

/**
 * A compensation claim: its title, amount (cents), parcel, state, remark and the steps of its
 * handling; current_step counts the steps reached (from 1).
 */
data class ClaimDetailData(
    val title: String?,
    val money: Int,
    val pno: String?,
    val state_text: String?,
    val remark: String?,
    val current_step: Int?,
    val schedule: List<ScheduleItem>?
) {
    /** A step: style 1 to come, 2 current, 3 done, 4 failed. */
    data class ScheduleItem(val title: String?, val date_time: String?, val remark: String?, val style: Int?)
}
