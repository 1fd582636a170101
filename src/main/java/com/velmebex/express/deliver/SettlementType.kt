package com.velmebex.express.deliver

import java.io.Serializable

/** A way of settling the freight (the prompt configuration's item): its code and label. */
data class SettlementType(val code: Int, val message_text: String) : Serializable
