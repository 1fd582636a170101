package com.velmebex.express.placeorder

import android.app.Activity
import android.util.Log
import android.view.View
import appprofile.AppProfileConfig
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.rate.data.OrderSuccessData
import com.velmebex.express.record.CParcelDetailFragment
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The codes with which the server refuses an order (CUserDeliveryFragment answers each in its own
 * way).
 */
object CodeConstants {
    /** No pickup location, or one outside the service area. */
    const val LOCATION_NOT_IN_ORDERAREA = 100401
    /** The sender's address is incomplete. */
    const val ADDRESS_ISEMPTY = 100402
    /** The account may not place orders. */
    const val FORBID_PLASE_ORDER = 100403
    /** The pickup location moved away from the sender's address since it was confirmed. */
    const val LOCATION_CHANGED = 100404
    /** The freight changed since it was shown: the user confirms the order again. */
    const val PROXIMITY_FREIGHT = 100405
    /** The server could not be reached for a part of the order. */
    const val NETWORK_UNAVAILABLE = 100406
}

/**
 * The page of a placed order: the shell with the detail of its first parcel; the order form that
 * placed it closes.
 */
object UserOrderDetailActivity {
    fun start(activity: Activity, data: OrderSuccessData) {
        val pno = data.pnos?.firstOrNull()
        if (pno != null) {
            activity.startActivity(
                AnkoInternals.createIntent(
                    activity, UserShellActivity::class.java,
                    arrayOf(
                        "fragment_class_name" to CParcelDetailFragment::class.java.canonicalName,
                        "params" to android.os.Bundle().apply {
                            putSerializable("parcelData", OrderListData(id = data.order_no, pno = pno))
                        }
                    )
                )
            )
        }
        activity.finish()
    }
}

private const val PURCHASE_AD_TURNS = "purchase_ad_turns"

internal fun CUserDeliveryFragment.logD(message: String) {
    Log.d("CUserDeliveryFragment", message)
}

internal fun CUserDeliveryFragment.logE(message: String) {
    Log.e("CUserDeliveryFragment", message)
}

/**
 * Opens the placed order's page. Returns the order when some parcel of it went without insurance,
 * so the page offers the insurance purchase; null when every parcel is insured.
 */
internal fun CUserDeliveryFragment.enterPurchaseAd(
    activity: Activity,
    body: CSubmitBody,
    data: OrderSuccessData
): OrderSuccessData? {
    UserOrderDetailActivity.start(activity, data)
    return if (body.parcels.any { !it.insured }) data else null
}

/** Counts one more turn of the purchase offer, for the orders of [parcels]. */
internal fun CUserDeliveryFragment.setTurnsCount(parcels: List<PlaceOrder>) {
    if (parcels.isEmpty()) return
    val turns = AppProfileConfig.getCustomAppProfile(PURCHASE_AD_TURNS).toIntOrNull() ?: 0
    AppProfileConfig.addCustomAppProfile(PURCHASE_AD_TURNS, (turns + 1).toString())
}

/** The freight changed: the user is told and submits again (the price is confirmed anew). */
internal fun CUserDeliveryFragment.showTwoFreightAlertAgain() {
    requireActivity().alert {
        message = getString(R.string.freight_changed_submit_again)
        positiveButton(R.string.confirm_order) { requireView().findViewById<View>(R.id.submit_order).performClick() }
        negativeButton(R.string.cancel) { }
    }.show()
}

/** The pickup location changed: the user is told and confirms it again by submitting again. */
internal fun CUserDeliveryFragment.showLocationChangedDialog() {
    requireActivity().alert {
        message = getString(R.string.location_changed_confirm_again)
        positiveButton(R.string.confirm_order) { requireView().findViewById<View>(R.id.submit_order).performClick() }
        negativeButton(R.string.cancel) { }
    }.show()
}
