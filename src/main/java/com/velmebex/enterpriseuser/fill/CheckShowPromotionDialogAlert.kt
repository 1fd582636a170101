/*
 * Configures an Anko alert as a promotion purchase prompt, with cancel and buy buttons handled by
 * separate classes; only the buy handler receives the fragment, and a null message becomes empty
 * text.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

/**
 * 促销购买提示 Dialog
 */
internal class CheckShowPromotionDialogAlert(
    private val pair: Pair<Boolean, String?>,
    private val fragment: BaseFillFragment
) : Function1<AlertBuilder<DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.message = pair.second ?: ""
        alert.negativeButton(R.string.cancel, CheckShowPromotionDialogCancel())
        alert.positiveButton(R.string.buy, CheckShowPromotionDialogBuy(fragment = fragment))
    }
}
