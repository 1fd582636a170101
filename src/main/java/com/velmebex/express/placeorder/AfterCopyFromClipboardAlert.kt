/*
 * Configures an Anko alert builder, when invoked as a function, with a single confirm button whose
 * click is handled by AfterCopyFromClipboardOk.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class AfterCopyFromClipboardAlert(private val fragment: BasePlaceOrderFragment) :
    Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(fragment.resources.getString(R.string.confirm), AfterCopyFromClipboardOk)
    }
}
