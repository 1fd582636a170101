package com.velmebex.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Builds the plain message dialogs of the web pages: the message, a confirm and a cancel button,
 * both reported to the same callback with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
object AlertDialogHelper {
    fun alert(
        context: Context,
        message: String,
        title: String,
        callback: (dialog: DialogInterface?, which: Int) -> Unit
    ): AlertDialog {
        val listener = DialogInterface.OnClickListener { dialog, which -> callback(dialog, which) }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
    }
}
