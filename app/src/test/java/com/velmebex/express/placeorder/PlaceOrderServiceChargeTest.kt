package com.velmebex.express.placeorder

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.awaitNext
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The extra services of ServiceAndChargeFragment: the OPD insurance it quotes from the chosen
 * product's OPD_INSURE_AMOUNT line, and the return-service offer whose show condition its confirm
 * compares with the order; through PlaceOrderViewModel as SingletonComponent builds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class PlaceOrderServiceChargeTest {

    private val cache get() = UserCacheService.getInstance()

    @Before
    fun startServer() {
        TestServer.server
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
        cache.cleanUser()
    }

    @Test
    fun opdInsuranceIsQuotedAndTheReturnOfferMatchesASenderPaidParcel() {
        signInConsumer("0123000041")
        val vm = placeOrderViewModel()
        vm.rateBatch(rateBody(grams = 1200.0, opd = 1))
        val products = (awaitNext(vm.rateBatch) as SingleResult.Success).data!!.rates
        // Zone 1, 2 kg: freight 600 and OPD 200 + 2 x 50, for each product the OPD line the screen shows.
        val standard = products[0].rates[0]
        val opd = standard.order_amounts.filter { it.item == "OPD_INSURE_AMOUNT" }
        assertEquals("3.00", opd[0].amount_text)
        assertEquals(900L, standard.order_amounts.last().amount)
        assertEquals(false, standard.fruit_material_enable)

        // As confirm does: the offer shows for this product, without COD or coupon, sender paying.
        vm.find(HappyReturnBody(weight = 1200))
        val condition = (awaitNext(vm.find) as SingleResult.Success).data!![0].show_condition
        val order = PlaceOrder().apply { express_category = standard.express_category; settlement_type = standard.settlement_type }
        assertEquals(
            listOf(order.express_category, 0, 0, order.settlement_type),
            listOf(condition.expressCategory, condition.needCod, condition.couponEnabled, condition.settlementType)
        )

        vm.rateBatch(rateBody(grams = 0.0, opd = 1, size = null))
        assertEquals("Please enter the weight", (awaitNext(vm.rateBatch) as SingleResult.Fail).message)
    }

    private fun rateBody(grams: Double, opd: Int, size: Int? = 10) = RateBatchBody(
        "MY", "14", "1401", "140101", "50000",
        "MY", "14", "1401", "140101", "40000",
        1L, size, size, size, grams, 0, 0L, opd_insured = opd
    )
}
