/*
 * Sets up an Anko alert whose Confirm button passes the caller's back callback and the fragment to
 * SpeedSlaConfirmClick. Cancel uses the shared SpeedSlaCancelClick handler, which needs neither.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class SpeedSlaConfirmAlert(private val fragment: BatchDetailFragment, private val back: (SpeedSLAInfoAreaData) -> Unit) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(fragment.getString(R.string.confirm), SpeedSlaConfirmClick(back, fragment))
        alert.negativeButton(fragment.getString(R.string.cancel), SpeedSlaCancelClick)
    }
}
