/*
 * Receives the result of an insurance price quote and applies it to the InsuranceDialog that
 * requested it.
 */
package com.velmebex.express.freight

import android.text.Html
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.velmebex.express.my.R
import com.velmebex.express.rate.data.InsurePriceData
import money.MoneyFormatter

class InsurePriceHandler(private val insuranceDialog: InsuranceDialog) : (Int, String, InsurePriceData) -> Unit {
    override fun invoke(code: Int, msg: String, data: InsurePriceData) {
        // The fee is always stored. The label is only updated while the field has text and the
        // dialog is showing.
        insuranceDialog.mInsuranceValue = data.insure_amount.toInt()
        if (!TextUtils.isEmpty(insuranceDialog.rootView?.findViewById<AppCompatEditText>(R.id._edit)?.text.toString())) {
            if (insuranceDialog.dialog != null && insuranceDialog.dialog!!.isShowing) {
                insuranceDialog.rootView?.findViewById<TextView>(R.id._fee)?.text = Html.fromHtml(insuranceDialog.getString(R.string.value_insurance_feeincluding_vat_) + ":" +
                        "<font color='red'>" + "RM" + MoneyFormatter.getMoneyText(data.insure_amount.toInt())
                        + "</font>")
            }
        }
        // Called on every result, so Confirm is re-enabled once a positive fee arrives and the
        // other conditions hold.
        insuranceDialog.refreshEnable()
    }
}
