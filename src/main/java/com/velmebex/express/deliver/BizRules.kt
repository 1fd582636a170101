package com.velmebex.express.deliver

/** The business rules of a receiver's region: the delivery methods it offers. */
data class BizRules(val delivery_method: DeliveryMethodRule)

/** The delivery methods offered, with the note shown when there is only one. */
data class DeliveryMethodRule(val note: String?, val delivery_methods: List<DeliveryMethod>)
