/*
 * Drives the receiver change through RecordService against the test server. An order with two
 * parcels is created, and the second parcel's row is changed in place on the server. The
 * pre-change query, the detail and the modify call are then checked to agree with that state.
 * Every Retrofit call goes through awaitFlashResponse inside await, and its result is unwrapped
 * with !!, so a missing body fails the test.
 */
package com.velmebex.express.record

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.record.data.ModifyParcelBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Changing a sent parcel's receiver, as the parcel lists offer it (preParcel: may it still change?)
 * and UpdateParcelFragment does it (its detail, then the new receiver); a parcel already picked up
 * is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class UpdateParcelJobTest {

    /** As UpdateParcelFragment and MyParcelListFragment.preParcel build it. */
    private fun records(): RecordService = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build().create(RecordService::class.java)

    @Test
    fun aParcelNotPickedUpGetsANewReceiver() {
        // The session is created for this mobile. order returns an id, and the parcels rows are
        // matched to the order by that id in their order_id field.
        val session = CTestSession("0123330031")
        val orderId = session.order("Aina", 1_700_000_000L, "Ben", "Chong")
        // The lock is the server's state object itself. List destructuring takes the first two
        // matching rows and throws if fewer than two parcels were created for the order.
        val (first, second) = synchronized(TestServer.server.state) {
            TestServer.server.state.table("parcels").filter { it.get("order_id")?.asString == orderId }
        }
        // The JsonObject is the server's own row, so the server sees state 2 on the second parcel
        // without any request being sent.
        second.addProperty("state", 2)

        // Only the first parcel, left as created, is expected to report update_enabled as true.
        assertTrue(await { records().getPreParcelChange(first.get("pno").asString).awaitFlashResponse() }!!.data!!.update_enabled)
        assertFalse(await { records().getPreParcelChange(second.get("pno").asString).awaitFlashResponse() }!!.data!!.update_enabled)

        val detail = await { records().getPreParcelChangeDetail(first.get("pno").asString).awaitFlashResponse() }!!.data!!
        assertEquals("Ben", detail.dst_name)
        assertEquals(650L, detail.total_amount)

        // The body carries the pno taken from the detail, then the new name, phone and address, in
        // that order.
        val changed = await {
            records().modifyParcelMsg(ModifyParcelBody(detail.pno, "Dina", "0135556666", "7 Jalan Baru")).awaitFlashResponse()
        }!!
        // A code of 1 is what the test expects from an accepted change.
        assertEquals(1, changed.code)
        // Reading the detail again confirms that the server stored all three new fields, not only
        // that it answered with success.
        val again = await { records().getPreParcelChangeDetail(detail.pno).awaitFlashResponse() }!!.data!!
        assertEquals(listOf("Dina", "0135556666", "7 Jalan Baru"), listOf(again.dst_name, again.dst_phone, again.dst_detail_address))

        val refused = await {
            records().modifyParcelMsg(ModifyParcelBody(second.get("pno").asString, "Dina", "0135556666", "7 Jalan Baru"))
                .awaitFlashResponse()
        }!!
        assertEquals("This parcel can no longer be changed", refused.message)
        // The refusal must leave the row as it was: dst_name still holds the receiver given when
        // the order was created.
        assertEquals("Chong", second.get("dst_name").asString)
    }
}
