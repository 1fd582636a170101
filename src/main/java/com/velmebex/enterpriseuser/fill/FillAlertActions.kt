package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.my.R
import com.velmebex.express.freight.InsuranceLayout
import com.velmebex.widget.speed.FreightTabLayout

/** The button handlers of the fill alerts; each closes its dialog after acting on the form. */

/** "Cancel" on the promotion offer: the parcel stays as it is. */
internal class CheckShowPromotionDialogCancel : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Buy" on the promotion offer: the promoted services to choose from. */
internal class CheckShowPromotionDialogBuy(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.showPromotionDialog()
    }
}

/** "Upgrade" (or "Confirm" when speed is forced): speed is checked. */
internal class DataObserverUpgradeConfirm(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<FreightTabLayout>(R.id.v_fragment_fill_speed).setCheck(true)
    }
}

/** "Later": speed stays off. */
internal class DataObserverUpgradeLater(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.mIsCheckedSpeed = false
    }
}

/** Speed chosen while bulky is checked, confirmed: bulky is dropped and speed kept. */
internal class OnViewPreparedSpeedConfirm(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<FreightTabLayout>(R.id._big_deal_layout).setCheck(false)
        fragment.applySpeed(true)
    }
}

/** Speed chosen while bulky is checked, cancelled: speed is unchecked again. */
internal class OnViewPreparedSpeedCancel(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<FreightTabLayout>(R.id.v_fragment_fill_speed).setCheck(false)
    }
}

/** Bulky chosen while speed is checked, confirmed: speed is dropped and bulky kept. */
internal class SpeedChangeConfirm(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<FreightTabLayout>(R.id.v_fragment_fill_speed).setCheck(false)
        fragment.applyBulky(true)
    }
}

/** Bulky chosen while speed is checked, cancelled: bulky is unchecked again. */
internal class SpeedChangeCancel(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<FreightTabLayout>(R.id._big_deal_layout).setCheck(false)
    }
}

/** "Yes" to an overweight parcel (code 2): it goes as bulky. */
internal class OverWeightYes(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<FreightTabLayout>(R.id._big_deal_layout).setCheck(true)
    }
}

/** "No" to an overweight parcel: the form stays for the weight to be changed. */
internal object OverWeightNo : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Confirm" on a refused price. */
internal object OverWeightConfirm : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Cancel" on the insurance offer. */
internal class PurchaseInsureCancel(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Buy" on the insurance offer: the declared-value insurance opens. */
internal class PurchaseInsureBuy(private val fragment: BaseFillFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        fragment.v<InsuranceLayout>(R.id._insurance_layout).callOnClick()
    }
}
