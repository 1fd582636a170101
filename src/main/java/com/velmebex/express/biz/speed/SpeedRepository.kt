package com.velmebex.express.biz.speed

/** The delivery speed repository over its data source. */
class SpeedRepository(private val dataSource: SpeedDataSource)
