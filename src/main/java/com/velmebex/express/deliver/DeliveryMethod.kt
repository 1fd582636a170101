package com.velmebex.express.deliver

import java.io.Serializable

/** A way of handing the parcel over (the prompt configuration's item): its code and label. */
data class DeliveryMethod(val code: Int, val message_text: String) : Serializable
