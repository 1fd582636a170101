package com.velmebex.common.record

import android.content.DialogInterface

/**
 * The confirm button of the processing-results alert: it only closes the alert.
 */
object ProcessingResultsConfirm : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
