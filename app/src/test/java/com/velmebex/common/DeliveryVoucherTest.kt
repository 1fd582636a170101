package com.velmebex.common

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.record.ParcelAlterApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The voucher lookup of the shared order screen (common.DeliveryFragment.queryVoucherStatus): the
 * ParcelAlterApi client built as the screen builds it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class DeliveryVoucherTest {

    @Before
    fun startServer() {
        TestServer.server
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
    }

    // Two valid vouchers give their values (the screen shows them and keeps the value in the result
    // view's tag); an ended one is refused with the stand-in's message, which leaves the screen as it is.
    @Test
    fun lookUpVouchers() {
        val first = await { api().queryCoupon("VB1000").awaitFlashResponse() }!!
        assertEquals(1, first.code)
        assertEquals(1000, first.data!!.coupon_total_amount)
        assertTrue(first.data!!.finished_at > System.currentTimeMillis() / 1000)
        val second = await { api().queryCoupon("VB500").awaitFlashResponse() }!!
        assertEquals(500, second.data!!.coupon_total_amount)

        val ended = await { api().queryCoupon("VBOLD").awaitFlashResponse(shouldNotify = false) }!!
        assertEquals(100701, ended.code)
        assertEquals("This voucher does not exist or has ended", ended.message)
    }

    private fun api(): ParcelAlterApi = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(ParcelAlterApi::class.java)
}
