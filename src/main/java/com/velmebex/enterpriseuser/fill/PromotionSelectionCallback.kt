/*
 * Applies the services picked in the promotion dialog to the fill fragment's views. Each flag
 * drives one control: freight, speed, insurance or packaging. If no flag is true, the dialog shows
 * a toast asking the user to pick a service.
 */
package com.velmebex.enterpriseuser.fill

import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.express.freight.PromotionDialogFragment
import com.velmebex.express.my.R
import com.velmebex.widget.speed.FreightTabLayout
import toast.ToastUtils

/**
 * 促销弹窗选择服务后回调
 */
internal class PromotionSelectionCallback(
        private val dialog: PromotionDialogFragment,
        private val fragment: BaseFillFragment
) : ((Boolean?, Boolean?, Boolean?, Boolean?) -> Unit) {
    override fun invoke(insuranceChecked: Boolean?, freightChecked: Boolean?, speedChecked: Boolean?, packagingChecked: Boolean?) {
        // A null flag leaves its control alone. A false freight or speed flag still reaches
        // setCheck(false), but only when another flag is true.
        if (insuranceChecked == true || freightChecked == true || speedChecked == true || packagingChecked == true) {
            if (freightChecked != null) {
                fragment.requireView().findViewById<FreightTabLayout>(R.id._freight_layout).setCheck(freightChecked)
            }
            if (speedChecked != null) {
                // While bulky entry is enabled, the speed control is never changed from here.
                if (!fragment.bulkyEnterEnabled) {
                    fragment.requireView().findViewById<FreightTabLayout>(R.id.v_fragment_fill_speed).setCheck(speedChecked)
                }
            }
            if (insuranceChecked == true) {
                // Insurance is turned on by clicking its layout rather than by setCheck, so the
                // layout's own click handling runs.
                fragment.requireView().findViewById<InsuranceLayout>(R.id._insurance_layout).callOnClick()
            }
            if (packagingChecked == true) {
                fragment.requireView().findViewById<FreightTabLayout>(R.id._packaging_insurance_layout).setCheck(packagingChecked)
            }
            return
        }
        ToastUtils.userToast(dialog, dialog.getString(R.string.please_select_purchase_service))
    }
}
