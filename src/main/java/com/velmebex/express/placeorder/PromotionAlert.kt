/*
 * Fills an alert with the first promotion message found in the item data and adds "don't need" and
 * "buy" buttons. The message is taken from the first item with a non-empty factor_list, then its
 * first factor, then that factor's first content entry. A null or empty level at any step leaves
 * the message empty.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.biz.speed.ServicePromotionItemData
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class PromotionAlert(
    private val itemInsure: List<ServicePromotionItemData>?, private val fragment: BasePlaceOrderFragment
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {
        var content = ""
        // Filtering before indexing means a leading item with an empty factor_list is skipped
        // instead of ending the search.
        itemInsure?.filter { !it.factor_list.isNullOrEmpty() }
            ?.let {
                if (it.isNotEmpty()) {
                   it[0]?.factor_list?.let {
                        it[0]?.content_list?.let {
                            if (it.isNotEmpty())
                                it[0]?.let {
                                    it.message?.let {
                                        content = it
                                    }
                                }
                        }
                    }
                }

            }

        p1.apply {

            // When no message was found, content is still "" at this point, so the alert shows
            // only its buttons.
            setMessage(content)
            negativeButton(R.string.i_dont_nedd, DontNeedCallback(fragment))
            positiveButton(fragment.getString(R.string.buy), BuyCallback(fragment))
        }
    }

}
