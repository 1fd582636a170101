/*
 * Adds confirm and cancel buttons to an Anko alert. The confirm listener is built for each alert
 * with the fragment, while the cancel listener is a shared instance.
 */
package com.velmebex.express.order.print

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class ConfirmTextAlert(private val fragment: BasePrintOrderFragment) : Function1<AlertBuilder<DialogInterface>, Unit> {

    override fun invoke(invoke: AlertBuilder<DialogInterface>) {
        with(invoke) {
            positiveButton(R.string.confirm_text, ConfirmTextOkListener(fragment))
            negativeButton(R.string.cancel, ConfirmTextCancelListener)
        }
    }
}
