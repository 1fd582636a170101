package com.velmebex.common.operation

/** The answer to an urge: the message shown to the user. */
data class ReminderData(val rminder_msg: String?)
