package com.velmebex.express.parcel.query.api

import android.content.Context
import android.os.Bundle

/** Opens the parcel inquiry: [start] the search page, [startQuickInquire] straight at a parcel ("pno"). */
interface ParcelQueryApi {

    fun start(context: Context)

    fun startQuickInquire(context: Context, args: Bundle)
}
