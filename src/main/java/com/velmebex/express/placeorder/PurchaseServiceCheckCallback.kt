/*
 * Takes three nullable selection flags from a PromotionDialog. If none is true it shows a toast on
 * that dialog; otherwise it ticks the matching ServicesTabLayout rows in the
 * ServiceAndChargeFragment's view.
 */
package com.velmebex.express.placeorder

import com.velmebex.express.my.R.id as ViewIds
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.view.PromotionDialog
import com.velmebex.widget.services.ServicesTabLayout
import toast.ToastUtils

class PurchaseServiceCheckCallback(
        private val dialog: PromotionDialog,
        private val fragment: ServiceAndChargeFragment
) : (Boolean?, Boolean?, Boolean?) -> Unit {

    override fun invoke(serverInstanceCheck: Boolean?, freigthInstanceCheck: Boolean?, opdInsuraceCheck: Boolean?) {
        // Null and false both count as unselected, so with all three unset only the toast appears
        // and no tab changes.
        if (serverInstanceCheck != true && freigthInstanceCheck != true && opdInsuraceCheck != true){
            ToastUtils.userToast(this.dialog, this.dialog.getString(R.string.please_select_purchase_service))
            return
        }
        // Each flag is applied on its own, so one call can check one, two or three tabs. A false
        // flag never unchecks a tab that is already checked.
        if (serverInstanceCheck == true) {
            // requireView throws IllegalStateException if the fragment currently has no view.
            this.fragment.requireView().findViewById<ServicesTabLayout>(ViewIds.serviceInsured).let { it.setCheck(true) }
        }
        if (freigthInstanceCheck == true) {
            this.fragment.requireView().findViewById<ServicesTabLayout>(ViewIds.freightInsurance).let { it.setCheck(true) }
        }
        if (opdInsuraceCheck == true) {
            this.fragment.requireView().findViewById<ServicesTabLayout>(ViewIds.opdInsurance).let { it.setCheck(true) }
        }
    }

}
