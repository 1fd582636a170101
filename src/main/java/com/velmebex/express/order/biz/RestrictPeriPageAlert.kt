/*
 * Fills an Anko alert with the printer-not-supported message and a single confirm button bound to
 * RestrictPeriPageConfirmAction. PrintOrderBiz.showRestrictPeriPageAlert shows it when the
 * restriction status is set.
 */
package com.velmebex.express.order.biz

import android.content.Context
import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class RestrictPeriPageAlert(private val context: Context) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val text = context.getString(R.string.printer_not_support)
        builder.message = text
        builder.positiveButton(context.getString(R.string.confirm), RestrictPeriPageConfirmAction)
    }


}
