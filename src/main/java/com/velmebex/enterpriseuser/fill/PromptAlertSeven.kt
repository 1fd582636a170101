/*
 * Fills an Anko alert with the first prompt's message and a confirm button that calls getPriceFee
 * on FillFragment; thisApply must not be empty.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class PromptAlertSeven(private val thisApply: List<Prompt>, private val fragment: FillFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.message = thisApply[0].message
        builder.positiveButton(
            fragment.getString(R.string.confirm)
        ) {
            fragment.getPriceFee()
        }
    }
}
