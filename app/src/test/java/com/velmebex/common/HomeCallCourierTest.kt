package com.velmebex.common

import com.velmebex.common.call.CallBody
import com.velmebex.common.call.CallService
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The service points near a pickup address, nearest first; one that covers the address takes the call at
 * once, otherwise the chosen point does; an address no point serves is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeCallCourierTest {

    /** As CallCourierFragment.getCallBody builds it, with the store left for the server or chosen. */
    private fun body(storeId: String, lat: Double, lng: Double) = CallBody(
        storeId, "Aminah", "0123456789", "MY", "14", "1401", "140101", "(12A),Jalan Tun Sambanthan",
        "50470", lat.toString(), lng.toString(), "2", "Fragile；", null
    )

    @Test
    fun courierIsCalledFromTheNearestServicePoint() {
        val accountId = HomeTestSupport.signIn("pickup-user")
        val service = HomeTestSupport.service(CallService::class.java)

        val covered = HomeTestSupport.run { service.getStoreList("3.138", "101.687").awaitFlashResponse() }!!
        assertTrue(covered.data.create_enabled)
        assertEquals(listOf("KL Central Point", "Brickfields Point"), covered.data.store_list.take(2).map { it.name })
        val direct = HomeTestSupport.run { service.callCourier(body("", 3.138, 101.687)).awaitFlashResponse() }!!
        assertEquals(1, direct.code)

        // 6 km north: no point covers it, the user picks the second one listed.
        val uncovered = HomeTestSupport.run { service.getStoreList("3.2", "101.69").awaitFlashResponse() }!!
        assertFalse(uncovered.data.create_enabled)
        val chosen = uncovered.data.store_list[1]
        val picked = HomeTestSupport.run { service.callCourier(body(chosen.id!!, 3.2, 101.69)).awaitFlashResponse() }!!
        assertEquals(1, picked.code)

        val tickets = HomeTestSupport.server.state.table("pickup_tickets").filter { it.get("account_id")?.asString == accountId }
        assertEquals(listOf("KL Central Point", chosen.name), tickets.map { it.get("pickup_store_name").asString })

        val far = HomeTestSupport.run { service.getStoreList("3.5", "102.2").awaitFlashResponse(shouldNotify = false) }!!
        assertEquals("No service point serves this address yet", far.message)
    }
}
