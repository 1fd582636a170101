/*
 * Fills a paste-confirmation alert. Cancel runs CopyFromClipboardCancelAction. The positive button
 * takes its label from the caller's string resource and passes the block and clipboard text to
 * CopyFromClipboardPasteAction.
 */
package com.velmebex.express.order.biz

import android.content.DialogInterface
import android.content.res.Resources
import com.velmebex.express.my.R
import org.jetbrains.anko.AlertBuilder

internal class CopyFromClipboardAlert(
        private val resources: Resources,
        private val positiveTextRes: Int,
        private val block: (content: String) -> Unit,
        private val clipContent: CharSequence?
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.negativeButton(resources.getString(R.string.cancel), CopyFromClipboardCancelAction)
        // positiveTextRes must be a valid string resource id, or getString throws
        // Resources.NotFoundException.
        builder.positiveButton(
                resources.getString(positiveTextRes),
                CopyFromClipboardPasteAction(
                        block,
                        clipContent
                )
        )
    }
}
