/*
 * Fills an Anko alert builder for CompensatingFragment: the message is storeClaim and the single
 * confirm button has an empty handler; the fragment is used only to look up the button label.
 */
package com.velmebex.common.compensation

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class CompensatingFragmentPayOffTip(
    private val storeClaim: String,
    private val fragment: CompensatingFragment
) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(dialog: AlertBuilder<out DialogInterface>) {
        dialog.run {
            message = storeClaim
            positiveButton(fragment.getString(R.string.confirm)) { }
        }
    }
}
