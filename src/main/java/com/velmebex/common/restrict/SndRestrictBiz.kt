package com.velmebex.common.restrict

/** The weight restrictions of the batch order screens (scene BATCH). */
class SndRestrictBiz : BaseRestrictBiz() {
    override val scene: String = "BATCH"
}
