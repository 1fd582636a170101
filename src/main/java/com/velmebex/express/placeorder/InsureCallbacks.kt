package com.velmebex.express.placeorder

import android.content.DialogInterface
import com.velmebex.express.my.R
import com.velmebex.express.rate.data.InsurePriceData
import com.velmebex.widget.services.ServicesTabLayout
import money.MoneyFormatter

/** The alert shown when an insured parcel turns out to be of a type that cannot be insured. */
typealias InsureAlertCallback = FlashCareNotSupportedAlert

/** The choice made in the insurance recommendation (RecommendInsuranceDialog). */
typealias ReFlashCareCallback = ReFlashCareDialogCallback

/**
 * The insurance quote for the declared value [amount] arrived: its fee is kept on the order, and
 * the declared value is set and the price asked again.
 */
class CalculateInsureCallback(private val fragment: BasePlaceOrderFragment, private val amount: Long) :
    (Any) -> Unit {
    override fun invoke(data: Any) {
        (data as? InsurePriceData)?.let { fragment.orderData.insure_amount = it.insure_amount }
        fragment.calculateInsure(amount)
    }
}

/**
 * The choice made in the box-shield (OPD insurance) recommendation: buying checks the OPD service
 * with the fee [data] quoted, declining unchecks it; either way the price is asked again.
 */
class ReBoxShieldCallback(private val fragment: BasePlaceOrderFragment, private val data: OpdInsureData?) :
    RecommendBoxShieldDialog.PriceCallback {
    override fun callPrice(choose: Boolean) {
        val opdInsurance = fragment.requireView().findViewById<ServicesTabLayout>(R.id.opdInsurance)
        fragment.orderData.opd_insure_enabled = choose
        opdInsurance.setCheck(choose)
        opdInsurance.setAmount(if (choose && data != null) MoneyFormatter.getMoneyText(data.amount).toString() else "")
        fragment.getPriceFee()
    }
}

/** "I don't need" on the insurance promotion: it closes. */
class DontNeedCallback(private val fragment: BasePlaceOrderFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Buy" on the insurance promotion: it closes and checks the insurance service, which opens its dialog. */
class BuyCallback(private val fragment: BasePlaceOrderFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.requireView().findViewById<ServicesTabLayout>(R.id.serviceInsured).setCheck(true)
    }
}
