package com.velmebex.express.suggestion

import java.io.Serializable

/**
 * One suggestion or complaint of the user with the customer service's reply: reply_status "0"
 * waiting, "1" replied, "2" resolved, "3" unresolved (its text in reply_status_name); is_reply "0"
 * while no reply came. img and reply_img are the addresses of the photos.
 */
data class SuggestionItem(
    val id: Int,
    val type_info: String?,
    val content: String?,
    val pno: String?,
    val img: List<String>?,
    val create_time: String?,
    val reply_status: String?,
    val reply_status_name: String?,
    val is_reply: String?,
    val reply: String?,
    val reply_time: String?,
    val reply_img: List<String>?
) : Serializable
