package com.velmebex.enterpriseuser.record

/** One way a problem parcel can be handled: its code ("9999" is the special one) and label. */
data class ProcessingStatus(val code: String, val text: String)
