package com.velmebex.express.placeorder

import android.content.DialogInterface

/** The button handlers of the place-order alerts. */

/** "Confirm" on the maximum insured value alert: the alert only informs, so it closes. */
object ConfirmClickListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "I know" on the service-not-supported alert: it closes. */
object DismissClickListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Confirm" on the alert shown after an address is pasted from the clipboard: it closes. */
object AfterCopyFromClipboardOk : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Confirm" on the KA maximum insured value alert: it closes. */
object MaxInsureKuaOk : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "I know" on a route prompt: it closes. */
object PromptAlertOk : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "I know" on the flash-care-not-supported alert: it closes. */
object FlashCareNotSupportedOk : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
