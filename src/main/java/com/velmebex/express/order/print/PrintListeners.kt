package com.velmebex.express.order.print

import android.content.DialogInterface
import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.utils.WebActivityLauncher
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

/** Closes the address-parse notice. */
object AddressParseConfirmOkListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The typed text is confirmed: the label order is created with it. */
class ConfirmTextOkListener(private val fragment: BasePrintOrderFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.lifecycleScope.launch { fragment.uploadOrderData() }
    }
}

/** The typed text is to be changed: the dialog closes. */
object ConfirmTextCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The insurance offer is declined. */
object InsureCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The insurance offer is taken: the label is created insured. */
class InsureBuyListener(private val fragment: BasePrintOrderFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.printOrderData.insured = true
        dialog.dismiss()
    }
}

/** Closes the print notice. */
object PrintReceiptConfirmListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** Opens the page on up-country fees. */
class UpcountryClickListener(private val fragment: BasePrintOrderFragment) : () -> Unit {
    override fun invoke() {
        WebActivityLauncher.startWebActivity(fragment.requireActivity(), BaseURL.remoteAreaUrl(0))
    }
}

/** Opens the page on travel-area fees. */
class TravelAreaClickListener(private val fragment: BasePrintOrderFragment) : () -> Unit {
    override fun invoke() {
        WebActivityLauncher.startWebActivity(fragment.requireActivity(), BaseURL.remoteAreaUrl(1))
    }
}

/** The printer error alert's only button, which closes it. */
fun AlertBuilder<DialogInterface>.printErrorAlert(fragment: BasePrintOrderFragment) {
    positiveButton(fragment.getString(R.string.confirm)) { it.dismiss() }
}

/** The first copy of a label the printer prints. */
fun printResultCallback1(bitmap: Bitmap): () -> Bitmap? = { bitmap }

/** The second copy of a label the printer prints. */
fun printResultCallback2(bitmap: Bitmap): () -> Bitmap? = { bitmap }
