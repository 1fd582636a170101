/*
 * A Hilt module that tells the singleton component which class to inject for each of the five
 * service interfaces. Each @Binds maps an implementation, built through its @Inject constructor,
 * to its interface. None of these classes has a scope annotation, so a new instance may be built
 * for each injection.
 */
package com.velmebex.fill

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import serviceapi.CouponServiceApi
import serviceapi.DeliveryServiceApi
import serviceapi.PrintOrderServiceApi
import serviceapi.ReceiveServiceApi
import serviceapi.ServiceAndChargeApi

@Module
@InstallIn(dagger.hilt.components.SingletonComponent::class)
abstract class ServiceApiModule {
    @Binds
    abstract fun bindDeliveryServiceApi(deliveryService: DeliveryServiceImpl): DeliveryServiceApi

    @Binds
    abstract fun bindReceiveServiceApi(receiveService: ReceiveServiceImpl): ReceiveServiceApi

    @Binds
    abstract fun bindPrintOrderServiceApi(printOrder: PrintOrderServiceImpl): PrintOrderServiceApi

    @Binds
    abstract fun bindCouponServiceApi(couponService: CouponServiceImpl): CouponServiceApi

    @Binds
    abstract fun bindServiceAndChargeApi(serviceAndCharge: ServiceAndChargeServiceImpl): ServiceAndChargeApi

}
