package com.velmebex.express.main

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The consumer's deliver tab: the shared delivery index with the consumer pages it names by default
 * (order, receipt, courier call, batch print, records, problem parcels); the app's component builds
 * it with its factory and fills the DeliveryIndexFragment members.
 */
@AndroidEntryPoint(DeliveryIndexFragment::class)
class CDeliveryIndexFragment @Inject constructor() : Hilt_CDeliveryIndexFragment()
