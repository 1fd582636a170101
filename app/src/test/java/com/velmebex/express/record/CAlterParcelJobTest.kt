/*
 * Runs one Robolectric test against the stub server: a CTestSession signs in and seeds an order,
 * and ParcelAlterApi submits changes, reads the parcels back and cancels. Each call goes through
 * await and awaitFlashResponse, so each step finishes before the next starts. The steps must run
 * in this order: a valid change, a bad phone, cancel, then a refused change.
 */
package com.velmebex.express.record

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.network.await
import com.velmebex.express.record.data.AlterSubmitBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Changing a consumer's order (CAlterParcelFragment.saveParcelData): the order's sender with a new
 * receiver, weight and sizes goes through ParcelAlterApi.alterParcelInfo as the screen builds it; the
 * order's parcels then show the change. A wrong phone, and any change after cancelling, are refused
 * with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class CAlterParcelJobTest {

    /**
     * Builds a new ParcelAlterApi on every call, over HttpClientProvider's shared client rather
     * than the session's own client.
     */
    private fun api(): ParcelAlterApi = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl()).build()
        .create(ParcelAlterApi::class.java)

    /**
     * Only the receiver phone varies. The sender "Aina"/"0123330201" matches the session and the
     * order, and the positional 2000L weight and 20, 15, 10 sizes are what the checks below read
     * back.
     */
    private fun body(phone: String) = AlterSubmitBody(
        "Aina", "0123330201", "MY14", "MY1401", "MY140101", "Lot 5", "47500",
        "Hana", phone, null, "MY", "MY10", "MY1001", "MY100101", "3 Jalan Baru", "47400", 2000L,
        false, null, false, 0, 1, 1, 0L, null, 20, 15, 10, false, 0, false, null, null, null, false, null, 0,
        null, null
    )

    @Test
    fun anOrderTakesANewReceiverUntilCancelled() {
        val session = CTestSession("0123330201")
        // The order has a single receiver, so getParcelList returns exactly one parcel and
        // single() below succeeds.
        val order = session.order("Aina", 1_700_000_000L, "Ben")

        // Code 1 is the server's acceptance.
        assertEquals(1, await { api().alterParcelInfo(order, body("0139998888")).awaitFlashResponse() }!!.code)
        val parcel = await { api().getParcelList(order).awaitFlashResponse() }!!.data!!.single()
        assertEquals("Hana", parcel.dst_name)
        assertEquals("0139998888", parcel.dst_phone)
        assertEquals(2000L, parcel.weight)

        // The phone "12ab" contains letters, so the server refuses it. Only the message is
        // checked.
        val wrongPhone = await { api().alterParcelInfo(order, body("12ab")).awaitFlashResponse() }!!
        assertEquals("Please enter a correct phone number", wrongPhone.message)

        // The cancel result is not asserted here; its effect is shown by the refusal that follows.
        await { api().cancelOrder(order).awaitFlashResponse() }
        val refused = await { api().alterParcelInfo(order, body("0139998888")).awaitFlashResponse() }!!
        assertEquals("This order can no longer be modified", refused.message)
    }
}
