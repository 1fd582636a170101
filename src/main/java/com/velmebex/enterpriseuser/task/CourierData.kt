package com.velmebex.enterpriseuser.task

import java.io.Serializable

/** The courier assigned to a submitted pickup, shown on the success page ("courier_data"). */
data class CourierData(
    val name: String?,
    val mobile: String?,
    val timeout_at_text: String?,
    val tips_list: List<String>?
) : Serializable
