package com.velmebex.enterpriseuser.record

import com.velmebex.core.net.ErrorResult

/** "Get payment" on a found parcel: its exception check; the special way shows the results. */
suspend fun checkParcelExceptionAction(data: OrderListData, fragment: PackageSearchFragment) =
    checkParcelException(data, fragment) { fragment.processingResults(it) }

suspend fun processingResultsAction(pno: String, fragment: PackageSearchFragment) =
    showProcessingResults(pno, fragment)

/** The found parcels replace the list. */
fun initObserveSuccess(fragment: PackageSearchFragment): (List<OrderListData>) -> Unit =
    { fragment.returnSuccessDisplay(it) }

/** A refused search shows its code and message in the list's empty row. */
fun initObserveFail(fragment: PackageSearchFragment): (ErrorResult) -> Unit =
    { fragment.successEmptyDisplay(it) }
