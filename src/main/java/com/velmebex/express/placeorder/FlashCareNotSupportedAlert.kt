/*
 * Fills an Anko alert with a title, a message and one acknowledge button handled by
 * FlashCareNotSupportedOk, taking all three texts from the fragment's string resources.
 */
package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class FlashCareNotSupportedAlert(private val fragment: BasePlaceOrderFragment) :
    Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.title = fragment.getString(R.string.ffruit_not_support_lash_care)
        alert.message = fragment.getString(R.string.for_you_cancel_flash_care)
        alert.positiveButton(fragment.getString(R.string.i_know), FlashCareNotSupportedOk)
    }
}
