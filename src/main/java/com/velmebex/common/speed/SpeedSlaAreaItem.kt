package com.velmebex.common.speed

import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData

/**
 * The speed promise asked for the row at [position] of a list: the promise, or why speed is not
 * offered there ([speedErrorMsg], the server's message).
 */
data class SpeedSlaAreaItem(
    val position: Int,
    val speedSLAInfoAreaData: SpeedSLAInfoAreaData?,
    val speedErrorMsg: String?
)
