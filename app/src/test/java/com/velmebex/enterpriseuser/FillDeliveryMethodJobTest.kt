package com.velmebex.enterpriseuser

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialDataSource
import com.velmebex.express.deliver.MaterialRepository
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Fill one parcel: tapping the delivery method on FillFragment asks its MaterialViewModel for the
 * business rules of the receiver's region (flag 2). A region with service points offers both methods,
 * so the chooser opens; without a receiver address the body is empty and the one method offered
 * everywhere is applied with the note the server sets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class FillDeliveryMethodJobTest {

    @Before
    fun startServer() {
        TestServer.server
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
    }

    @Test
    fun theReceiversRegionDecidesTheDeliveryMethods() {
        val vm = viewModel()
        // as FillFragment: DeliveryMethodBody(country_code, province_code, city_code, district_code) of the receiver
        vm.bizRules(DeliveryMethodBody(country_code = "MY", province_code = "14", city_code = "1401", district_code = "140101"))
        val rules = (await(vm.bizRules) as SingleResult.Success).data!!
        assertEquals(listOf(1 to "Home delivery", 2 to "Collection at a service point"),
            rules.delivery_method.delivery_methods.map { it.code to it.message_text })

        val before = vm.bizRules.value
        vm.bizRules(DeliveryMethodBody())
        val single = (await(vm.bizRules, before) as SingleResult.Success).data!!.delivery_method
        assertEquals(listOf("Home delivery"), single.delivery_methods.map { it.message_text })
        assertEquals("Only home delivery is offered in this region", single.note)
    }

    private fun viewModel(): MaterialViewModel {
        val module = NetworkModule()
        val cache = UserCacheService.getInstance()
        val client = module.provideOkHttpClient(
            RuntimeEnvironment.getApplication(),
            module.provideInterceptors(cache),
            module.provideNetworkInterceptors()
        )
        return MaterialViewModel(
            MaterialRepository(MaterialDataSource(module.provideAutoUserRetrofit(client, cache), module.providePubRetrofit(client)))
        )
    }
}
