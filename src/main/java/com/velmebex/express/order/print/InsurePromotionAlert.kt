/*
 * Fills an Anko alert with an insurance promotion message, a cancel button and a buy button whose
 * handler receives the fragment.
 */
package com.velmebex.express.order.print

import android.content.DialogInterface
import com.velmebex.express.biz.speed.ServicePromotionItemData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class InsurePromotionAlert(
    private val itemInsure: MutableList<ServicePromotionItemData>?,
    private val fragment: BasePrintOrderFragment
) : Function1<AlertBuilder<DialogInterface>, Unit> {

    override fun invoke(invoke: AlertBuilder<DialogInterface>) {
        with(invoke) {
            // Uses the first message of the first content of the first factor of the first item
            // that has factors. A null or empty list at any step gives an empty message.
            val msg = itemInsure?.filter { !it.factor_list.isNullOrEmpty() }?.takeIf { it.isNotEmpty() }
                ?.let { it[0].factor_list?.get(0)?.content_list?.takeIf { it.isNotEmpty() } }?.get(0)?.message ?: ""
            setMessage(msg)
            negativeButton(R.string.cancel, InsureCancelListener)
            positiveButton(fragment.getString(R.string.buy), InsureBuyListener(fragment))
        }
    }
}
