/*
 * Fills an Anko alert with the given message and picks buttons by code: a yes/no pair, with the
 * fragment handed to the yes handler, or a single confirm button.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class OverWeightAlert(private val msg: String, private val code: Int, private val fragment: BaseFillFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.setMessage(msg)
        // Only code 2 gets the yes/no pair; every other value, unknown ones included, falls to the
        // lone confirm button.
        when (code) {
            2 -> {
                alert.positiveButton(
                        fragment.getString(R.string.yes),
                        OverWeightYes(fragment)
                )
                alert.negativeButton(
                        fragment.getString(R.string.no),
                        OverWeightNo
                )
            }
            else -> {
                alert.positiveButton(
                        fragment.getString(R.string.confirm),
                        OverWeightConfirm
                )
            }
        }

    }
}
