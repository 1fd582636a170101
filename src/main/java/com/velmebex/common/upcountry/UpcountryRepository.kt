package com.velmebex.common.upcountry

/** The up-country fee repository over its data source. */
class UpcountryRepository(private val dataSource: UpcountryDataSource)
