/*
 * Seeds an order with two parcels, then adds the sender phone, weights and receiver phones
 * straight into the server's tables. OrderRecordSource.getOrderDetail1 returns a raw JSON envelope
 * whose "data" is ciphertext. AESHelper.decrypt turns that into JSON, and Gson reads it as
 * OrderDetail. A second session then replaces the cached user, so the same call runs as a
 * stranger.
 */
package com.velmebex.express.record

import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.network.await
import com.velmebex.express.record.data.OrderDetail
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * My parcels, an order's detail (CDisplayFragment.getNetData): the server sends the detail
 * encrypted, OrderRecordSource fetches it and AESHelper opens it into the OrderDetail the screen
 * shows; another user's order is refused with the server's message and yields no detail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderDetailJobTest {

    @Test
    fun theOrderDetailArrivesEncryptedAndIsOpened() {
        val session = CTestSession("0123330101")
        // Ben is i=0 with total_amount 650 and Chong is i=1 with 750, as order() sets them.
        val id = session.order("Aina", 1_700_000_000L, "Ben", "Chong")
        synchronized(session.server.state) {
            session.server.state.find("orders", "id", id).addProperty("src_phone", "0121111111")
            // The ?. is needed because rows added by parcel() have no order_id, and get returns
            // null for them.
            session.server.state.table("parcels").filter { it.get("order_id")?.asString == id }.forEachIndexed { i, parcel ->
                parcel.addProperty("weight", 1500L + i * 500)
                // This gives 0130000000 for Ben and 0130000001 for Chong.
                parcel.addProperty("dst_phone", "013000000$i")
            }
        }

        val envelope = await { OrderRecordSource().getOrderDetail1(id) }!!
        val plaintext = AESHelper.decrypt(envelope.get("data").asString)!!
        val detail = Gson().fromJson(plaintext, OrderDetail::class.java)
        assertEquals("Aina", detail.src_name)
        assertEquals("0121111111", detail.src_phone)
        assertEquals("Ben", detail.dst_name)
        assertEquals("0130000000", detail.dst_phone)
        // The detail sums the weights over both parcels: 1500 + 2000 = 3500.
        assertEquals(1500L + 2000L, detail.weight)
        // 650 + 750 = 1400, taken from order()'s total_amounts.
        assertEquals(650L + 750L, detail.total_amount)
        // Decrypting plain JSON yields null instead of throwing.
        assertNull(AESHelper.decrypt(plaintext))

        // The session object is not kept; creating it only swaps the cached user to 0123330102.
        CTestSession("0123330102")
        val refused = await { OrderRecordSource().getOrderDetail1(id) }!!
        assertEquals("No such order", refused.get("message").asString)
        // Accepts "data" either missing or JSON null.
        assertTrue(refused.get("data") == null || refused.get("data").isJsonNull)
    }
}
