/*
 * Fills an Anko alert with the first prompt's message and a confirm button whose handler runs no
 * code; thisApply must not be empty, since index 0 is read.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class PromptAlertTen(private val thisApply: List<Prompt>, private val fragment: FillFragment) :
    (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.apply {
            message = thisApply[0].message
            positiveButton(fragment.getString(R.string.confirm)) {
            }
        }
    }
}
