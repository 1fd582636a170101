package com.velmebex.express.order.biz

import android.content.DialogInterface

/** Closes the paste prompt without using the clipboard text. */
internal object CopyFromClipboardCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** Hands the clipboard text read when the prompt opened to the paste block. */
internal class CopyFromClipboardPasteAction(
    private val block: (content: String) -> Unit,
    private val clipContent: CharSequence?
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        block(clipContent?.toString() ?: "")
    }
}

/** Closes the "printer not supported" alert. */
internal object RestrictPeriPageConfirmAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
