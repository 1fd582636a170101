/*
 * Configures an Anko alert for the pre-print step. Its message is read from the shared formatTips
 * reference at build time, so that reference must be non-null then. Yes and No go to
 * PrePrintYesClick and PrePrintNoClick, each bound to the fragment.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

class PrePrintReceiptAlert(private val formatTips: Ref.ObjectRef<String?>, private val fragment: BaseBatchPrintFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.message = formatTips.element!!
        alert.positiveButton(fragment.getString(R.string.yes), PrePrintYesClick(fragment))
        alert.negativeButton(fragment.getString(R.string.no), PrePrintNoClick(fragment))
    }
}
