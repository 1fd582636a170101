package com.velmebex.express.placeorder

import android.os.Bundle
import com.velmebex.enterpriseuser.fill.SuccessFragment
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.user.api.common.AddressData
import org.jetbrains.anko.internals.AnkoInternals

/** An enterprise order of these parcels from this sender, picked up at the warehouse [warehouseId]. */
fun bOrderBody(warehouseId: String?, sender: AddressData, orders: List<PlaceOrder>): BSubmitBody = BSubmitBody(
    warehouseId, sender.name, sender.phone, sender.country_code, sender.province_code, sender.city_code,
    sender.district_code, sender.postal_code, sender.detail_address, CogsValidator.parcelArrayList(orders)
)

/** The parcels as the server takes them. */
fun List<PlaceOrder>.parcelArrayList(): List<ParcelBody> = CogsValidator.parcelArrayList(this)

/**
 * The order is placed: the success page shows the courier given to the pickup ([courierData]),
 * and the order form closes. [message] is not shown.
 */
internal fun BUserDeliveryFragment.jumpToCourierFragment(message: String, courierData: CourierData?) {
    startActivity(
        AnkoInternals.createIntent(
            requireActivity(), UserShellActivity::class.java,
            arrayOf(
                "fragment_class_name" to SuccessFragment::class.java.canonicalName,
                "params" to Bundle().apply {
                    putBoolean("haveCourier", courierData != null)
                    putSerializable("courier_data", courierData)
                }
            )
        )
    )
    requireActivity().finish()
}
