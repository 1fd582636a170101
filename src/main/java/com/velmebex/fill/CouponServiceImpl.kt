/*
 * Sets up the coupon tab on the order screen by installing two lambdas on the given
 * CouponTabLayout. One lambda checks the parcel category before the dialog opens, and the other
 * passes the confirmed code on to the caller. The view holds both lambdas, and this class stores
 * nothing.
 */
package com.velmebex.fill

import com.velmebex.express.coupon.CouponTabLayout
import com.velmebex.express.my.R
import com.velmebex.express.placeorder.ServiceAndChargeFragment
import com.velmebex.utils.ExpressCategory
import serviceapi.CouponServiceApi
import toast.userToast

import javax.inject.Inject

/**
 * @description 下单界面 coupon的操作
 */
class CouponServiceImpl @Inject constructor() : CouponServiceApi {
    override fun couponCallBack(
        fragment: ServiceAndChargeFragment,
        couponView: CouponTabLayout,
        callback: (code: String) -> Unit
    ) {
        couponView.apply {
            // Returns true only after showing the toast for a BULKY or FRUIT category. Any other
            // category returns false.
            openDialogClick = {
                val denyBulkyAndFruit = listOf(
                    ExpressCategory.BULKY.value, ExpressCategory.FRUIT.value
                ).run { contains(couponView.expressCategory) }
                if (denyBulkyAndFruit) {
                    fragment.userToast(
                        fragment.getString(R.string.coupon_code_is_not_available_for_bulky_parcels)
                    )
                    true
                } else {
                    false
                }
            }
            // Passes the received code string to callback unchanged.
            confirmCallback = {
                callback.invoke(it)
            }
        }
    }
}
