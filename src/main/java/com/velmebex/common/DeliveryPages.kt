package com.velmebex.common

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.web.WebViewFragment

/**
 * The voucher dialog's content (VoucherDialogView): the voucher number input, the looked-up
 * voucher and the confirm button. onQuery runs when the typed number is sent (the keyboard's
 * done key).
 */
fun Fragment.voucherDialog(onQuery: VoucherDialogView.() -> Unit): View =
    VoucherDialogView(requireContext()).apply {
        etInputVoucher.setOnEditorActionListener { _, _, _ ->
            onQuery()
            true
        }
    }

/** The voucher number the user types. */
val VoucherDialogView.etInputVoucher: EditText
    get() = findViewById(R.id.etInputVoucher)

/** The looked-up voucher (its amount and end date), or why it was refused. */
val VoucherDialogView.tvVoucherNo: TextView
    get() = findViewById(R.id.tvVoucherNo)

/** The web page of the service agreement. */
fun configServiceOnlyWeb(web: WebViewFragment) {
    web.url = BaseURL.serviceAgreementUrl()
}

/** The service agreement, as linked beside the privacy agreement. */
fun configServiceWeb(web: WebViewFragment) {
    web.url = BaseURL.serviceAgreementUrl()
}

/** The web page of the privacy agreement. */
fun configPrivacyWeb(web: WebViewFragment) {
    web.url = BaseURL.getPrivacyUrl()
}

/** A voucher looked up by its number: its value (cents) and when it ends (seconds). */
data class VoucherData(
    val coupon_total_amount: Int,
    val finished_at: Long
) : java.io.Serializable
