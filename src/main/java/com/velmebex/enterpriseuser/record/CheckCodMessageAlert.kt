/*
 * Configures an Anko alert builder with the message from the given result, or an empty message
 * when it is null, and one confirm button handled by OkClickListener.
 */
package com.velmebex.enterpriseuser.record

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class CheckCodMessageAlert(
    private val result: CheckCodMsg?,
    private val fragment: ParcelDetailFragment
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val messageContent = result?.message ?: ""
        alert.message = messageContent
        alert.positiveButton(fragment.getString(R.string.confirm), OkClickListener())
    }
}
