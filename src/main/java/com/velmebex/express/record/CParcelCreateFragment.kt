package com.velmebex.express.record

import com.velmebex.express.placeorder.CUserDeliveryFragment

/** The record list's "create" link (CRecordListIndexFragment): the consumer's new order screen. */
typealias CParcelCreateFragment = CUserDeliveryFragment
