/*
 * Configures an Anko alert with one confirm positive button handled by ConfirmDialogButtonClick,
 * leaving title and message to the caller.
 */
package com.velmebex.common

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

object ConfirmDialogBuilder : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        p1.positiveButton(R.string.confirm, ConfirmDialogButtonClick)
    }
}
