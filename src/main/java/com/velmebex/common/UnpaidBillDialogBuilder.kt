/*
 * Builds the unpaid-bill alert: a tips message, a pay-later button and a pay-now button, all texts
 * taken from the fragment.
 */
package com.velmebex.common

import android.content.DialogInterface
import com.velmebex.express.main.data.UnpaidData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class UnpaidBillDialogBuilder(
    private val fragment: HomeFragment,
    private val result: UnpaidData
) :
    (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        p1.message =
            fragment.getString(
                R.string.you_have_unpaid_bill_tips
            )
        p1.negativeButton(fragment.getString(R.string.pay_later), PayLaterClick)
        // Only the pay-now handler receives the fragment and the unpaid data; pay-later uses the
        // shared PayLaterClick.
        p1.positiveButton(fragment.getString(R.string.pay_now), PayNowClick(fragment, result))
    }
}
