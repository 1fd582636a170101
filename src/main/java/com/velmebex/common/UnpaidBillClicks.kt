package com.velmebex.common

import android.content.DialogInterface
import com.velmebex.core.app.AppUrls
import com.velmebex.express.main.data.UnpaidData
import com.velmebex.express.utils.WebActivityLauncher

/** "Pay later" of the unpaid-bill alert: it only closes the alert. */
object PayLaterClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** "Pay now" of the unpaid-bill alert: closes it and opens the COD bill page of the user's unpaid bills. */
class PayNowClick(private val fragment: HomeFragment, private val result: UnpaidData) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        val activity = fragment.activity ?: return
        WebActivityLauncher.startWebActivity(activity, AppUrls.fetchCallUrl(false, "user_ui") + "cod_calender")
    }
}
