package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * Confirm passes the back callback and fragment to SpeedSlaConfirmClick; cancel uses
 * SpeedSlaCancelClick.
 */
class SpeedSlaConfirmAlert(private val fragment: BatchDetailFragment, private val back: (SpeedSLAInfoAreaData) -> Unit) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val alertBuilder = alert
        val t1 = fragment.getString(R.string.confirm)
        alertBuilder.positiveButton(t1.toString(),SpeedSlaConfirmClick(back, fragment))
        val t2 = fragment.getString(R.string.cancel)
        alertBuilder.negativeButton(t2.toString(), SpeedSlaCancelClick)
    }
}
