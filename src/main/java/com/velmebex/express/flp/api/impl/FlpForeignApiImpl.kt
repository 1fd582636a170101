package com.velmebex.express.flp.api.impl

import com.velmebex.express.flp.api.FlpForeignApi
import javax.inject.Inject

/** The wallet module's side of FlpForeignApi, which asks nothing of it yet. */
class FlpForeignApiImpl @Inject constructor() : FlpForeignApi
