/*
 * Builds the insurance purchase alert: the message is drawn from the promotion items, and cancel
 * and buy each pass the fragment to their handler.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.biz.speed.ServicePromotionItemData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * 购买保险弹窗
 */
internal class PurchaseInsureAlert(private val itemInsure: List<ServicePromotionItemData>?, private val fragment: BaseFillFragment) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        // Uses the first item with a non-empty factor_list, then its first factor's first content
        // message; a null or empty link anywhere gives an empty message.
        alert.setMessage(
                itemInsure?.filterNot { it.factor_list.isNullOrEmpty() }?.takeIf { it.isNotEmpty() }?.get(0)?.factor_list?.get(0)?.content_list?.takeIf { it.isNotEmpty() }?.get(0)?.message
                        ?: ""
        )
        alert.negativeButton(R.string.cancel, PurchaseInsureCancel(fragment))
        alert.positiveButton(fragment.getString(R.string.buy), PurchaseInsureBuy(fragment))
    }
}
