package com.velmebex.express.placeorder

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialDataSource
import com.velmebex.express.deliver.MaterialRepository
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.LoginEndpoints

/**
 * Picking a fruit box: the boxes FruitMaterialFragment lists come from MaterialViewModel.config(),
 * built as SingletonComponent builds it (MaterialViewModel over MaterialRepository over MaterialDataSource
 * on the signed-in user's and the public Retrofit), against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class PlaceOrderFruitMaterialTest {

    private val cache get() = UserCacheService.getInstance()

    @Before
    fun startServer() {
        TestServer.server
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
        cache.cleanUser()
    }

    // The signed-in consumer gets the fruit boxes on offer, each with its code, size and prices; a
    // signed-out request is refused with the stand-in's sign-in message.
    @Test
    fun pickFruitBoxFromTheConfiguredList() {
        signInConsumer("0123000081")
        val vm = viewModel()
        vm.config()
        val config = (await(vm.config) as SingleResult.Success).data!!
        assertTrue(config.fruit_material_enable)
        val boxes = config.fruit_material_category_list!!
        assertEquals(listOf(101L, 102L, 103L), boxes.map { it.code })
        val medium = boxes.first { it.code == 102L }
        assertEquals("40*30*20", medium.volume)
        assertEquals(500L, medium.price)
        assertEquals(1200L, medium.freight_price)

        cache.cleanUser()
        val before = vm.config.value
        vm.config()
        val refused = await(vm.config, before) as SingleResult.Fail
        assertEquals(LoginEndpoints.NOT_SIGNED_IN, refused.code)
        assertEquals("Your login has expired, please log in again", refused.message)
    }

    // The route checks on the receiver form (ReceiveServiceImpl hands them to MaterialViewModel): an
    // island receiver gets the island notice and the COD refusal, a mainland one neither; a route
    // between the peninsula and Sabah flies, one within the peninsula is refused with its reason.
    @Test
    fun receiverRouteChecks() {
        val vm = viewModel()
        val island = listOf("APP_SEND_FILL_CALL_DST_INFO")
        val cod = listOf("APP_ORDER_UPDATE_3PL_DISABLE_COD_01", "APP_ORDER_UPDATE_3PL_DISABLE_COD_02")
        vm.prompt(PromptBody(src_postal_code = "07000", prompt_types = island))
        val notice = (await(vm.prompt) as SingleResult.Success).data!!
        assertEquals(listOf("Parcels to this island take 2 to 3 more days"), notice.map { it.message })
        vm.codCheck(PromptBody(src_district_code = "020701", src_postal_code = "07000", prompt_types = cod))
        val codRefused = (await(vm.codCheck) as SingleResult.Success).data!!
        assertEquals("APP_ORDER_UPDATE_3PL_DISABLE_COD_01", codRefused.single().type)
        val before = vm.codCheck.value
        vm.codCheck(PromptBody(src_district_code = "140101", src_postal_code = "50000", prompt_types = cod))
        assertTrue((await(vm.codCheck, before) as SingleResult.Success).data!!.isEmpty())

        vm.airTransport(DeliveryMethodBody("MY", "MY12", "MY1201", "MY120101", "MY", "MY14", "MY1401", "MY140101"))
        assertTrue(await(vm.airTransport) is SingleResult.Success)
        val flies = vm.airTransport.value
        vm.airTransport(DeliveryMethodBody("MY", "MY10", "MY1001", "MY100101", "MY", "MY14", "MY1401", "MY140101"))
        val refused = await(vm.airTransport, flies) as SingleResult.Fail
        assertEquals("This route is not carried by air", refused.message)
    }

    private fun viewModel(): MaterialViewModel {
        val module = NetworkModule()
        val client = module.provideOkHttpClient(
            RuntimeEnvironment.getApplication(),
            module.provideInterceptors(cache),
            module.provideNetworkInterceptors()
        )
        return MaterialViewModel(
            MaterialRepository(
                MaterialDataSource(module.provideAutoUserRetrofit(client, cache), module.providePubRetrofit(client))
            )
        )
    }
}
