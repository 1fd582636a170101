/*
 * Places consumer courier orders by sending OrderListRequestBody through a ParcelAlterApi built on
 * the app's shared HttpClientProvider client, then checking the server's answer and the order row
 * it stored. Before each test, the stub server is touched, idle pooled connections are dropped and
 * a consumer is signed in. One test checks the price of each parcel's order and the voucher on the
 * stored total. The other turns a refusal into SingleResult.Fail and checks the toast shown by the
 * form's failure handler.
 */
package com.velmebex.express.main

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.rate.data.OrderListRequestBody
import com.velmebex.express.record.ParcelAlterApi
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import result.onFail
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The consumer's courier order of the older order form (CDeliveryFragment.onActivityResult, request
 * 106): the request body and client as the form builds them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class CDeliveryOrderTest {

    @Before
    fun signIn() {
        TestServer.server
        // Closes idle pooled connections, so this test's requests open fresh connections to the
        // server.
        HttpClientProvider.getClientInstance().connectionPool.evictAll()
        signInConsumer("0127770001")
    }

    /**
     * The province and city codes fill two positional slots each, and the district is the city
     * code plus "01": for example, city MY1001 gives MY100101.
     */
    private fun parcel(name: String, province: String, city: String, postal: String, grams: Long) = ParcelItem(
        1, "Documents", 0, false, name, "0131234567", null, 1, null, false, grams,
        "MY", province, province, city, city, "${city}01", "${city}01", postal, "12 Jalan Sungai"
    )

    /**
     * With latitude null, both coordinates go out as the string "null", because Kotlin's toString
     * on a null value gives "null"; 5.41 gives "5.41" and "100.33".
     */
    private fun order(latitude: Double?, parcels: List<ParcelItem>, coupon: String) = OrderListRequestBody(
        name = "Aina", phone = "0127770001", countryCode = "MY", provinceCode = "MY10", cityCode = "MY1001",
        districtCode = "MY100101", postalCode = "47400", detailAddress = "Lot 5",
        srcLatitude = latitude.toString(), srcLongitude = (if (latitude == null) null else 100.33).toString(),
        orderRemark = "Fragile", couponNo = coupon, warrantyFee = 0L, goodsList = parcels, notCheck = false
    )

    /**
     * Built fresh on each call, with the call base URL and the Gson converter, over the shared
     * client.
     */
    private fun api(): ParcelAlterApi = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(ParcelAlterApi::class.java)

    // Two receivers, one in the sender's city (first kg 5.00) and one across provinces (2.5 kg: 9.00 +
    // 2 x 2.00), with a 5.00 voucher: one order per parcel, and the order kept at 18.00 - 5.00.
    @Test
    fun placeOrderWithTwoParcels() {
        val answer = await {
            api().submitOrderList(
                order(5.41, listOf(parcel("Mei", "MY10", "MY1001", "47400", 1000), parcel("Ravi", "MY14", "MY1401", "55100", 2500)), "VB500")
            ).awaitFlashResponse()
        }!!
        // Code 1 is the success answer from the server.
        assertEquals(1, answer.code)
        val orders = answer.data!!.data.order_list
        assertEquals(listOf("Mei", "Ravi"), orders.map { it.dst_name })
        // Amounts are in hundredths: 500 is 5.00 for the in-city kilogram and 1300 is 9.00 plus 2
        // x 2.00 across provinces.
        assertEquals(listOf(500L, 1300L), orders.map { it.total_amount })
        val kept = TestServer.server.state.find("orders", "id", answer.data!!.resource_id)!!
        // The stored total is the sum 500 + 1300 = 1800, less the 500 voucher.
        assertEquals(1300L, kept.get("total_amount").asLong)
        // The stored tracking numbers match the returned orders, in the same order.
        assertEquals(orders.map { it.pno }, kept.getAsJsonArray("pnos").map { it.asString })
    }

    // Without a pickup location (the location page gave none) the order is refused; the form's
    // failure handler shows the server's message.
    @Test
    fun orderWithoutPickupLocationIsRefused() {
        val answer = await {
            api().submitOrderList(order(null, listOf(parcel("Mei", "MY10", "MY1001", "47400", 1000)), "")).awaitFlashResponse()
        }!!
        // The answer is wrapped as the form's failure result, and onFail runs fail() on it, which
        // puts the server's message in a toast.
        SingleResult.Fail<CallOrderResult>(answer.code, answer.message, answer.data).onFail { it.fail() }
        assertEquals("Please confirm the pickup location", ShadowToast.getTextOfLatestToast())
    }
}
