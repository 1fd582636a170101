/*
 * Shows the message of the first prompt in an alert with one acknowledge button handled by
 * PromptAlertOk.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PromptAlert(private val prompts: List<Prompt>, private val fragment: BasePlaceOrderFragment) :
    Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        // The list must not be empty, and prompts after the first are never shown.
        alert.message = prompts[0].message
        alert.positiveButton(fragment.getString(R.string.i_know), PromptAlertOk)
    }
}
