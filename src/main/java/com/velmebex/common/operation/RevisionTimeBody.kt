package com.velmebex.common.operation

/** The day the parcel is to be delivered instead, as yyyy-MM-dd. */
data class RevisionTimeBody(val delivery_date: String)
