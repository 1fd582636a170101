package com.velmebex.enterpriseuser.record

import android.content.DialogInterface
import org.jetbrains.anko.alert

/** The answer to a COD refund application, shown in an alert with one confirm button. */
internal class CheckCodSuccessHandler(private val fragment: ParcelDetailFragment) : (CheckCodMsg?) -> Unit {
    override fun invoke(result: CheckCodMsg?) {
        fragment.requireActivity().alert(CheckCodMessageAlert(result, fragment)).show()
    }
}

/** The confirm button of that alert: it only closes the alert. */
internal class OkClickListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}

/**
 * The popup actions of the COD refund ("apply" and "detail"): both leave the detail page, back one
 * fragment or, at the root, closing the host activity.
 */
internal class ApplyCodReturnCallback(private val fragment: ParcelDetailFragment) : () -> Unit {
    override fun invoke() = leaveDetail(fragment)
}

internal class CodReturnDetailCallback(private val fragment: ParcelDetailFragment) : () -> Unit {
    override fun invoke() = leaveDetail(fragment)
}

private fun leaveDetail(fragment: ParcelDetailFragment) {
    if (fragment.preFragment != null) {
        fragment.pop()
    } else {
        fragment.requireActivity().finish()
    }
}
