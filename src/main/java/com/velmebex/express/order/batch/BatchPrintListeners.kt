package com.velmebex.express.order.batch

import android.content.DialogInterface

/** The user will print the listed labels: printing starts. */
class PrePrintYesClick(private val fragment: BaseBatchPrintFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.startPrint()
    }
}

/** The user will not print now: nothing is printed. */
class PrePrintNoClick(private val fragment: BaseBatchPrintFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.checkPrintButton()
    }
}

/** Every label is printed: the page closes. */
class PrintConfirmClick(private val fragment: BaseBatchPrintFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.requireActivity().finish()
    }
}

/** Printing stopped and the user goes on: the labels not printed yet are printed. */
class PrintDialogConfirmClick(private val fragment: BaseBatchPrintFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.startPrint()
    }
}

/** Printing stopped and the user stops too. */
object PrintDialogCancelClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** Closes the notice that the printer is not supported. */
object PrinterNotSupportConfirm : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** Closes the notice that the sender is missing. */
object SenderAddressConfirm : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The user confirms the list as it is: the labels are printed. */
class SubmitConfirmClick(private val fragment: BaseBatchPrintFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.startPrint()
    }
}
