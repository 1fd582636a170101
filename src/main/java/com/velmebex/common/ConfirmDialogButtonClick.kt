package com.velmebex.common

import android.content.DialogInterface

/**
 * The confirm button of ConfirmDialogBuilder's alert: it only closes the alert.
 */
object ConfirmDialogButtonClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
