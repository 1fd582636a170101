/*
 * Fills an Anko alert with the first prompt's message and a confirm button wired to
 * confirmCallback for the fragment. The prompt list must be non-empty, or prompts[0] throws.
 */
package com.velmebex.enterpriseuser.record

import android.content.DialogInterface
import com.velmebex.express.deliver.Prompt
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class PromptActionAlert(
    private val prompts: List<Prompt>,
    private val fragment: AlterParcelFragment
) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.message = prompts[0].message
        alert.positiveButton(
            fragment.getString(R.string.confirm),
            confirmCallback(fragment)
        )
    }

}
