/*
 * Receives the choice made in a RecommendInsuranceDialog and applies it to the fragment's order
 * and to the insured-service tab. Accepting stores the declared and insurance values, shows them
 * on the tab, scrolls the form down and calls dismiss on fragment.apply. Declining resets
 * insurance to zero on the order and the tab, and it first shows a maximum-value info banner when
 * visibilitySwitch.flag is 1. Both paths end with getPriceFee.
 */
package com.velmebex.express.placeorder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.services.ServicesTabLayout
import appprofile.AppProfileConfig
import money.AmountCalculator
import com.velmebex.express.my.R as AppR

class ReFlashCareDialogCallback(
    private val fragment: BasePlaceOrderFragment,
    private val dialog: RecommendInsuranceDialog
) : RecommendInsuranceDialog.CallPriceListener {
    override fun callPrice(bool: Boolean, insuranceValue: Int?, declaredValue: Int?) {
        if (bool) {
            fragment.requireView().findViewById<NestedScrollView>(AppR.id.scroll_order).fullScroll(View.FOCUS_DOWN)
            fragment.orderData.insured = true
            fragment.orderData.insure_declare_value = declaredValue?.toLong()
            fragment.orderData.insure_amount = insuranceValue?.toLong()

            fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured)
                .setParams(insuranceValue, declaredValue?.toLong())
            // A null or zero insurance value clears the amount text and leaves the tab unchecked;
            // 500 with declared 10000 shows both as money text and checks the tab, and a null
            // declared value is shown as 0.
            if (insuranceValue == null || insuranceValue == 0) {
                fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured).setAmount("")
            } else {
                fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured)
                    .setAmount(
                        AmountCalculator.getMoneyText(insuranceValue).toString(),
                        AmountCalculator.getMoneyText(declaredValue ?: 0).toString()
                    )
            }
            fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured)
                .setCheck(insuranceValue != null && insuranceValue != 0)
            fragment.apply?.dismiss()
        } else {
            // Only when visibilitySwitch.flag equals 1 does the form scroll down and show the info
            // banner before the reset.
            if (fragment.visibilitySwitch.flag == 1) {
                fragment.requireView().findViewById<NestedScrollView>(AppR.id.scroll_order).fullScroll(View.FOCUS_DOWN)
                val maxInsures = AppProfileConfig.getCustomAppProfile("max_insure")
                // A missing or empty max_insure profile value falls back to 50000000, which
                // getNumNormal converts before it fills the tip's placeholder.
                val max_insur =
                    if (!TextUtils.isEmpty(maxInsures))
                        maxInsures!!.toLong() else 50000000L
                val numNormal = MoneyUtils.getNumNormal(max_insur)
                fragment.requireView().findViewById<Group>(AppR.id.group_info).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(AppR.id.info_msg).text =
                    (dialog.getString(R.string.flash_care_th_tips)).format(numNormal)
                // The delete icon's handler repeats the reset performed below, so insurance is
                // cleared again each time the icon is tapped later.
                fragment.requireView().findViewById<ImageView>(AppR.id.product_del).clickWithTrigger {
                    fragment.orderData.insured = false
                    fragment.orderData.insure_declare_value = 0
                    fragment.orderData.insure_amount = 0
                    fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured).setCheck(false)
                    fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured).setParams(0, 0)
                    fragment.apply?.clearStatus()
                    fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured).setAmount("")

                }
            }
            // This reset runs on every decline, whether or not the banner was shown.
            fragment.orderData.insured = false
            fragment.orderData.insure_declare_value = 0
            fragment.orderData.insure_amount = 0

            fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured)
                .setCheck(false)
            fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured)
                .setParams(0, 0)

            fragment.apply?.clearStatus()
            fragment.requireView().findViewById<ServicesTabLayout>(AppR.id.serviceInsured)
                .setAmount("")
        }
        // Runs after both branches have updated the order, so getPriceFee sees the insurance
        // fields that were just set.
        fragment.getPriceFee()
    }
}
