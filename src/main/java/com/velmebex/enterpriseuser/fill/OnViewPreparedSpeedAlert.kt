/*
 * Configures a tip alert that warns about changing the speed service, with confirm and cancel
 * buttons each handled by its own class that receives the fragment.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * 更改速运提示 dialog
 */
internal class OnViewPreparedSpeedAlert(private val fragment: BaseFillFragment) : Function1<AlertBuilder<DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.title = fragment.getString(R.string.tips)
        alert.message = fragment.getString(R.string.big_change_speed)
        alert.positiveButton(fragment.getString(R.string.confirm), OnViewPreparedSpeedConfirm(fragment = fragment))
        alert.negativeButton(fragment.getString(R.string.cancel), OnViewPreparedSpeedCancel(fragment = fragment))
    }
}
