package com.velmebex.express.remarks

/** A preset remark tag: its index and text. */
data class RemarksData(val code: Int, val remarks: String)
