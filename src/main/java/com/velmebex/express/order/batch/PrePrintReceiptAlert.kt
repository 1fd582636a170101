package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

/**
 * formatTips is read when the alert is built, not when this object is created.
 */
class PrePrintReceiptAlert(private val formatTips: Ref.ObjectRef<String?>, private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val alertBuilder = alert
        // The element must be set before invoke runs, or !! throws.
        val t1: String = formatTips.element!!
        alertBuilder.message = t1
        val t2: String = fragment.getString(R.string.yes)
        alertBuilder.positiveButton(t2, PrePrintYesClick(fragment))
        val t3: String = fragment.getString(R.string.no)
        alertBuilder.negativeButton(t3, PrePrintNoClick(fragment))
    }
}
