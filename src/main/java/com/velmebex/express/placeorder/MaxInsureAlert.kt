/*
 * Shows the Anko alert that states the maximum insured value maxInsure, with one confirm button
 * whose clicks go to ConfirmClickListener.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils
import org.jetbrains.anko.AlertBuilder

class MaxInsureAlert(
        private val fragment: ServiceAndChargeFragment,
        private val maxInsure: Long
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        // maxInsure goes through MoneyUtils.getNumNormal, is turned into a string, and fills the
        // format placeholder of the hosting fragment's resource text.
        val message = String.format(fragment.getString(R.string.my_insure_max_kua_tips), MoneyUtils.getNumNormal(this.maxInsure).toString() + "")
        alert.setMessage(message)
        alert.positiveButton(fragment.getString(R.string.confirm), ConfirmClickListener)
    }

}
