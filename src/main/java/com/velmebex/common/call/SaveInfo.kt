package com.velmebex.common.call

import com.velmebex.enterpriseuser.task.FormattedAddressData
import java.io.Serializable

/** The pickup details last sent, offered again on the next visit. */
data class SaveInfo(
    val address: FormattedAddressData?,
    val srcName: String?,
    val srcPhone: String?,
    val doorNumber: String?
) : Serializable
