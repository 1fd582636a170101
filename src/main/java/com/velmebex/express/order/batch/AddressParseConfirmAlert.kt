/*
 * Fills an Anko alert with a single confirm button, labelled from the fragment's resources, whose
 * click runs AddressParseSaveAction with the fragment and input text; no cancel button is added.
 */
package com.velmebex.express.order.batch

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class AddressParseConfirmAlert(private val batchFragment: BatchFragment, private val inputText:String):(AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        val content = batchFragment.resources.getString(R.string.confirm)
        builder.positiveButton(content,AddressParseSaveAction(batchFragment, inputText))
    }


}
