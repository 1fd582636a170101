/*
 * Sets an Anko alert's title, message and single acknowledging button, which is handled by
 * DismissClickListener, using texts from the hosting ServiceAndChargeFragment's resources.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class NotSupportServiceAlert(
        private val fragment: ServiceAndChargeFragment
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.setTitle(fragment.getString(R.string.collect_not_support_service))
        alert.setMessage(fragment.getString(R.string.will_for_you_cancel_byg_service))
        alert.positiveButton(fragment.getString(R.string.i_know) , DismissClickListener)
    }

}
