package serviceapi

import com.velmebex.express.coupon.CouponTabLayout
import com.velmebex.express.placeorder.ServiceAndChargeFragment

/** Wires the coupon entry of the service-and-charge screen (bound to com.velmebex.fill.CouponServiceImpl). */
interface CouponServiceApi {
    fun couponCallBack(fragment: ServiceAndChargeFragment, couponView: CouponTabLayout, callback: (code: String) -> Unit)
}
