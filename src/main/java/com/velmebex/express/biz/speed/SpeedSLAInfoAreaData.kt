package com.velmebex.express.biz.speed

import java.io.Serializable

/** The speed (express) service times for an area: the order cut-off and the promised arrival. */
data class SpeedSLAInfoAreaData(
    val speed_cut_time_text: String?,
    val theoretical_finished_at_text: String?
) : Serializable
