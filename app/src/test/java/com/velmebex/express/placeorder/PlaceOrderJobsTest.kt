package com.velmebex.express.placeorder

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.NetworkModule
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.awaitNext
import com.velmebex.express.network.postToServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.LoginEndpoints

/**
 * The order-placing jobs, through PlaceOrderViewModel, PlaceOrderRepository and PlaceOrderDataSource
 * built as SingletonComponent builds them, on NetworkModule's Retrofits, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class PlaceOrderJobsTest {

    private val cache get() = UserCacheService.getInstance()

    @Before
    fun startServer() {
        TestServer.server
        // Connections kept alive from an earlier test are not reused.
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
        cache.cleanUser()
    }

    // 1. A consumer order with two parcels: the order number and a tracking number per parcel come
    // back, and the box check of the order goes through. An incomplete sender is refused.
    @Test
    fun placeOrderConsumerWithTwoParcels() {
        signInConsumer("0123000001")
        val vm = placeOrderViewModel()
        vm.cSubmitOrder(cBody(parcel("Ali", "0111111111", "14", 1500), parcel("Siti", "0122222222", "10", 3200)))
        val placed = awaitNext(vm.cSubmitOrder) as SingleResult.Success
        val order = placed.data!!
        assertTrue(order.order_no.startsWith("CO"))
        assertEquals(2, order.pnos!!.size)

        vm.verificationOrderBox(ParcelAnalysingBody("50000", listOf(parcel("Ali", "0111111111", "14", 1500), parcel("Siti", "0122222222", "10", 3200))), order.order_no)
        assertTrue(awaitNext(vm.verificationOrderBox) is SingleResult.Success)

        val noSender = CSubmitBody("", "", "MY", "14", "1401", "140101", "50000", "", listOf(parcel("Ali", "0111111111", "14", 1500)))
            .apply { src_lat = "3.1"; src_lng = "101.6" }
        vm.cSubmitOrder(noSender)
        val refused = awaitNext(vm.cSubmitOrder) as SingleResult.Fail
        assertEquals(PLACE_ADDRESS_ISEMPTY, refused.code)
        assertEquals("The sender's address is incomplete", refused.message)
    }

    // 2. A KA order from the user's warehouse: a courier comes back, and the parcel's warehouse is
    // found again by its pno. An unknown warehouse is refused.
    @Test
    fun placeOrderEnterpriseFromWarehouse() {
        val ka = signInKa()
        val warehouse = JsonObject().apply {
            addProperty("id", "W-" + System.nanoTime())
            addProperty("account_id", ka.profile!!.id)
            addProperty("name", "Main warehouse")
            addProperty("phone", "0311112222")
            addProperty("province_code", "14")
            addProperty("detail_address", "Lot 5, Jalan Industri")
        }
        TestServer.server.state.table("warehouses").add(warehouse)
        val vm = placeOrderViewModel()
        vm.bSubmitOrder(bBody(warehouse.get("id").asString, parcel("Ali", "0111111111", "14", 2000), parcel("Ben", "0133333333", "12", 800)))
        val courier = (awaitNext(vm.bSubmitOrder) as SingleResult.Success).data!!
        assertNotNull(courier.name)
        assertEquals(2, courier.tips_list!!.size)

        val pno = TestServer.server.state.table("parcels").last().get("pno").asString
        vm.selectWareHouse(pno)
        val found = (awaitNext(vm.selectWareHouse) as SingleResult.Success).data!!
        assertEquals("A", found.withinScope)
        assertEquals("Main warehouse", found.name)

        vm.bSubmitOrder(bBody("no-such-warehouse", parcel("Ali", "0111111111", "14", 2000)))
        val refused = awaitNext(vm.bSubmitOrder) as SingleResult.Fail
        assertEquals("Please choose a warehouse", refused.message)
    }

    // 3. One parcel's live price with COD and insurance, re-priced after a change, and its OPD fee.
    // A COD above the cap is refused with the code the parcel form resets on.
    @Test
    fun placeOrderFillOneParcelPrice() {
        signInConsumer("0123000003")
        val vm = placeOrderViewModel()
        vm.rateBatch(rateBody("14", weight = 2500.0, cod = 10_000, declared = 50_000))
        val standard = (awaitNext(vm.rateBatch) as SingleResult.Success).data!!.price_result!![0].rates[0]
        // Same city (zone 1), 3 kg: 500 + 2 * 100 freight, 100 COD fee, 250 insurance.
        assertEquals(1050L, standard.order_amounts.first { it.item == "TOTAL_AMOUNT" }.amount)
        assertEquals(10_000L, standard.cod_amount)

        vm.updateRateBatch(rateBody("10", weight = 2500.0, cod = 0, declared = 0))
        val updated = (awaitNext(vm.updateRateBatch) as SingleResult.Success).data!!.price_result!![0].rates[0]
        // Another province (zone 3): 900 + 2 * 200.
        assertEquals(1300L, updated.order_amounts.first { it.item == "TOTAL_AMOUNT" }.amount)

        vm.onlyOpdFee(OpdInsureBody(2500))
        assertEquals(350L, (awaitNext(vm.onlyOpdFee) as SingleResult.Success).data!!.amount)

        vm.rateBatch(rateBody("14", weight = 1000.0, cod = 2_000_000, declared = 0))
        val refused = awaitNext(vm.rateBatch) as SingleResult.Fail
        assertEquals(100307, refused.code)
        assertEquals("The COD amount cannot exceed RM10000", refused.message)
    }

    // 4. The products, settlement types and return-service offer of the service screen. A parcel
    // without a receiver zone gets no price.
    @Test
    fun placeOrderChooseServiceAndCharge() {
        signInConsumer("0123000004")
        val vm = placeOrderViewModel()
        vm.rateBatch(rateBody("14", weight = 1200.0, cod = 0, declared = 0))
        val products = (awaitNext(vm.rateBatch) as SingleResult.Success).data!!.rates
        assertEquals(listOf(1, 2), products.map { it.rates[0].express_category })
        // Zone 1, 2 kg: 500 + 100 standard, half as much again for speed.
        assertEquals(600L, products[0].rates[0].order_amounts.last().amount)
        assertEquals(900L, products[1].rates[0].order_amounts.last().amount)

        vm.relation()
        val relations = (awaitNext(vm.relation) as SingleResult.Success).data!!
        assertEquals(listOf(1, 2), relations[0].settlementType.map { it.settlementType })

        vm.find(HappyReturnBody())
        assertEquals(1, (awaitNext(vm.find) as SingleResult.Success).data!![0].show_condition.expressCategory)

        vm.rateBatch(rateBody("", weight = 1200.0, cod = 0, declared = 0))
        val refused = awaitNext(vm.rateBatch) as SingleResult.Fail
        assertEquals("Please choose the receiver's area", refused.message)
    }

    // 5. A print order's products and the KA settlement types (monthly settlement included).
    // Settlement types need a signed-in user: the refusal is toasted.
    @Test
    fun placeOrderPrintOrderService() {
        signInKa()
        val vm = placeOrderViewModel()
        vm.labelExpressCategory(LabelRateBatchBody("MY", "14", "1401", "140101", "50000", "MY", "14", "1401", "140102", "50100", 1))
        val rates = (awaitNext(vm.labelExpressCategory) as SingleResult.Success).data!!.data!!
        assertEquals(listOf(500L, 750L), rates.map { it.rates[0].order_amounts.last().amount })

        vm.relation()
        val relations = (awaitNext(vm.relation) as SingleResult.Success).data!!
        assertEquals(listOf(1, 2, 3), relations[0].settlementType.map { it.settlementType })

        cache.cleanUser()
        val signedOut = placeOrderViewModel()
        signedOut.relation()
        val refused = awaitNext(signedOut.relation) as SingleResult.Fail
        assertEquals(LoginEndpoints.NOT_SIGNED_IN, refused.code)
        assertEquals(refused.message, ShadowToast.getTextOfLatestToast())
    }

    // 7. The receiver of a placed order is changed (consumer and KA forms) and the order detail shows
    // the new receiver. An order that is not the user's is refused.
    @Test
    fun placeOrderChangeReceiver() {
        signInConsumer("0123000007")
        val vm = placeOrderViewModel()
        vm.cSubmitOrder(cBody(parcel("Ali", "0111111111", "14", 1500), parcel("Mei", "0144444444", "14", 900)))
        awaitNext(vm.cSubmitOrder) as SingleResult.Success
        val orderId = TestServer.server.state.table("orders").last().get("id").asString

        vm.cAlterParcelInfo(orderId, CAlterSubmitBody(
            "Sender", "0100000000", "14", "1401", "140101", "1 Jalan Satu", "50000",
            "Aminah", "0155555555", null, "MY", "10", "1001", "100101", "9 Jalan Baru", "40000",
            false, 0L, false, 0L, 1, 0L, null, 1L, 10, 10, 10, 1800, false, null, false, "books", 0, 1, null, null
        ))
        assertTrue(awaitNext(vm.cAlterParcelInfo) is SingleResult.Success)
        vm.getOrderDetail(orderId)
        val detail = (awaitNext(vm.getOrderDetail) as SingleResult.Success).data!!
        assertEquals("Aminah", detail.dst_name)
        assertEquals("9 Jalan Baru", detail.dst_detail_address)

        val ka = signInKa()
        val warehouse = JsonObject().apply {
            addProperty("id", "W-" + System.nanoTime()); addProperty("account_id", ka.profile!!.id)
            addProperty("name", "Store"); addProperty("province_code", "14")
        }
        TestServer.server.state.table("warehouses").add(warehouse)
        val kaVm = placeOrderViewModel()
        kaVm.bSubmitOrder(bBody(warehouse.get("id").asString, parcel("Ali", "0111111111", "14", 1500)))
        awaitNext(kaVm.bSubmitOrder) as SingleResult.Success
        val kaOrderId = TestServer.server.state.table("orders").last().get("id").asString
        kaVm.bAlterParcelInfo(kaOrderId, BAlterSubmitBody(
            "Chong", "0166666666", null, "MY", "12", "1201", "120101", "3 Lorong Tiga", "88000",
            false, 0L, false, 0L, 1, 0L, null, 1L, null, null, null, 1200, false, null, false, null, 0, 1, null, null
        ))
        assertTrue(awaitNext(kaVm.bAlterParcelInfo) is SingleResult.Success)
        kaVm.getOrderDetail(kaOrderId)
        assertEquals("Chong", (awaitNext(kaVm.getOrderDetail) as SingleResult.Success).data!!.dst_name)

        kaVm.bAlterParcelInfo(orderId, BAlterSubmitBody(
            "Chong", "0166666666", null, "MY", "12", "1201", "120101", "3 Lorong Tiga", "88000",
            false, 0L, false, 0L, 1, 0L, null, 1L, null, null, null, 1200, false, null, false, null, 0, 1, null, null
        ))
        val refused = awaitNext(kaVm.bAlterParcelInfo) as SingleResult.Fail
        assertEquals("No such order", refused.message)
        assertEquals("No such order", ShadowToast.getTextOfLatestToast())
    }

    private fun parcel(name: String, phone: String, province: String, grams: Long) = ParcelBody(
        name, phone, null, "MY", province, province + "01", province + "0101", "50000", "2 Jalan Dua",
        1L, grams, 20, 15, 10, 1, 1, null, false, null, false, false, false, 0, 0, null, null, null, null
    )

    private fun cBody(vararg parcels: ParcelBody) = CSubmitBody(
        "Sender", "0100000000", "MY", "14", "1401", "140101", "50000", "1 Jalan Satu", parcels.toList()
    ).apply { src_lat = "3.1"; src_lng = "101.6"; remark = "fragile" }

    private fun bBody(warehouseId: String, vararg parcels: ParcelBody) = BSubmitBody(
        warehouseId, "Store", "0311112222", "MY", "14", "1401", "140101", "50000", "Lot 5", parcels.toList()
    ).apply { src_lat = "3.1"; src_lng = "101.6" }

    private fun rateBody(receiverProvince: String, weight: Double, cod: Long, declared: Long) = RateBatchBody(
        "MY", "14", "1401", "140101", "50000",
        "MY", receiverProvince, receiverProvince + "01", receiverProvince + "0101", "40000",
        1L, 10, 10, 10, weight, if (cod > 0) 1 else 0, cod,
        insured = if (declared > 0) 1 else 0, insure_declare_value = declared
    )

    private fun signInKa(): KAUserData {
        val answer = postToServer("auth/ka_login", """{"account":"ka-demo","password":"demo123"}""")
        val user = Gson().fromJson(answer.get("data"), KAUserData::class.java)
        cache.cleanUser()
        cache.saveKaUser(user)
        return user
    }

    private companion object {
        const val PLACE_ADDRESS_ISEMPTY = 100402
    }
}

/** The place-order view model, wired as SingletonComponent wires it, over the server stand-in. */
internal fun placeOrderViewModel(): PlaceOrderViewModel {
    val module = NetworkModule()
    val client = module.provideOkHttpClient(
        RuntimeEnvironment.getApplication(),
        module.provideInterceptors(UserCacheService.getInstance()),
        module.provideNetworkInterceptors()
    )
    return PlaceOrderViewModel(
        PlaceOrderRepository(
            PlaceOrderDataSource(module.provideAutoUserRetrofit(client, UserCacheService.getInstance()), module.provideFlashGetWayRetrofit(client))
        )
    )
}
