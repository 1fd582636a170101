/*
 * Sets up an Anko alert that shows the commit-success message and a confirm button that closes the
 * fragment's host activity. It is passed to alert() as the builder lambda.
 */
package com.velmebex.common.invoice

import android.content.DialogInterface
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

class CommitSuccessAlert(val fragment:InvoiceApplyFragment) :Function1<AlertBuilder<out DialogInterface>,Unit>{
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.message = fragment.getString(R.string.commit_success)
        builder.positiveButton(fragment.getString(R.string.confirm)) { fragment.requireActivity().finish() }

    }
}
