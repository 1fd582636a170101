package com.velmebex.express.deliver

import java.io.Serializable

/** One prompt that applies to the asked route: its type and the message to show. */
data class Prompt(
    val type: String?,
    val prompt_type: String?,
    val message: String?,
    val append_message: String? = null
) : Serializable
