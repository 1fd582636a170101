/*
 * Fills an Anko alert that warns about a speed change under the tips title, with confirm and
 * cancel buttons whose handlers each receive the fragment.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class SpeedChangeAlert(private val fragment: BaseFillFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.setTitle(fragment.getString(R.string.tips))
        alert.setMessage(fragment.getString(R.string.speed_change_big))
        alert.positiveButton(fragment.getString(R.string.confirm), SpeedChangeConfirm(fragment))
        alert.negativeButton(fragment.getString(R.string.cancel), SpeedChangeCancel(fragment))
    }
}
