package com.velmebex.express.web.domain

/** What a page tells the app through notifyNative(json): {"type": ..., "data": ...}. */
data class NotifyNativeData(
    val type: String?,
    val data: String?
)
