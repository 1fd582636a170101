/*
 * Builds an alert whose message reports the maximum insured value, with one confirm button handled
 * by MaxInsureKuaOk.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils
import org.jetbrains.anko.AlertBuilder

class MaxInsureKuaAlert(private val fragment: BasePlaceOrderFragment, private val maxInsure: Long) :
    Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        val str = fragment.getString(R.string.my_insure_max_kua_tips)
        // MoneyUtils.getNumNormal converts the raw maxInsure, and its text fills the placeholder
        // of the resource format string.
        val insure = MoneyUtils.getNumNormal(maxInsure).toString()
        alert.message = String.format(str, insure)
        alert.positiveButton(fragment.getString(R.string.confirm), MaxInsureKuaOk)
    }
}
