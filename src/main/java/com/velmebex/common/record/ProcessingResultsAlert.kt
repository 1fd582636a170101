/*
 * Used as an Anko alert builder block, it adds a confirm-labelled negative button handled by
 * ProcessingResultsConfirm.
 */
package com.velmebex.common.record

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

object  ProcessingResultsAlert: (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alertBuilder: AlertBuilder<DialogInterface>) {
       alertBuilder.negativeButton(R.string.confirm, ProcessingResultsConfirm  )
    }

}
