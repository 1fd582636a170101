/*
 * Sets up an Anko alert with one positive button, labelled with the fragment's confirm string and
 * handled by AddressParseConfirmOkListener, and no cancel button.
 */
package com.velmebex.express.order.print

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class AddressParseConfirmAlert(private val fragment: BasePrintOrderFragment) : Function1<AlertBuilder<DialogInterface>, Unit> {

    override fun invoke(invoke: AlertBuilder<DialogInterface>) {
        with(invoke) {
            positiveButton(fragment.resources.getString(R.string.confirm), AddressParseConfirmOkListener)
        }
    }
}
