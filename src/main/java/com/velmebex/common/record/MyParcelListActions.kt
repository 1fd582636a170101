package com.velmebex.common.record

import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.checkParcelException
import com.velmebex.enterpriseuser.record.showProcessingResults

/** "Get payment" on a listed parcel: its exception check; the special way shows the results. */
suspend fun runParcelExceptionCheck(data: OrderListData, fragment: MyParcelListFragment) =
    checkParcelException(data, fragment) { fragment.processingResults(it) }

suspend fun runProcessingResults(pno: String, fragment: MyParcelListFragment) =
    showProcessingResults(pno, fragment)
