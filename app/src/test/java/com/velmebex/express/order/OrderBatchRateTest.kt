/*
 * Prices a batch of parcels in one TaskService.rateOrderList call from a fixed sender, after an
 * enterprise sign-in. It checks that answers keep row order, that price grows with weight for the
 * same place, and that a row with an empty receiver name makes the whole call fail with a numbered
 * message.
 */
package com.velmebex.express.order

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.task.ParcelItem
import com.velmebex.enterpriseuser.task.RateOrderListBody
import com.velmebex.enterpriseuser.task.TaskService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Price the rows of a batch from the sender address (TaskService.rateOrderList), as BatchFragment asks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderBatchRateTest {

    /**
     * The province code fills both its code and name slots, and the city and district codes are
     * derived from it: "MY02" gives "MY0201" and "MY020101". Every row shares postal code "10000",
     * so only the province, name and weight differ.
     */
    private fun row(name: String, province: String, weight: Long) = ParcelItem(
        1, "", 0, false, name, "0191234567", "", 1, null, false, weight, "MY", province, province,
        province + "01", province + "01", province + "0101", province + "0101", "10000", "8 Lebuh Pantai"
    )

    private fun body(rows: List<ParcelItem>) = RateOrderListBody(
        name = "Warehouse A", phone = "0123456789", country_code = "MY", province_code = "MY01",
        city_code = "MY0101", district_code = "MY010101", postal_code = "50450", address = "1 Jalan Ampang",
        parcel_list = rows
    )

    @Test
    fun pricesEveryRowInOrder() = runBlocking {
        OrderTestSupport.signInKa()
        val rows = listOf(row("Aina", "MY01", 1200L), row("Badrul", "MY02", 1200L), row("Chong", "MY02", 9000L))
        val answer = OrderTestSupport.service(TaskService::class.java).rateOrderList(body(rows)).awaitFlashResponse(false, true)!!
        // A code of 1 marks success; the server's message is shown when the check fails.
        assertEquals(answer.message, 1, answer.code)
        val priced = answer.data!!.order_list
        assertEquals(listOf("Aina", "Badrul", "Chong"), priced.map { it.dst_name })
        assertTrue(priced.all { it.total_amount > 0 })
        // A heavier parcel to the same place costs more.
        assertTrue(priced[2].total_amount > priced[1].total_amount)
    }

    @Test
    fun refusesARowWithoutReceiver() = runBlocking {
        OrderTestSupport.signInKa()
        // Only the second row has an empty name, so the refusal names row 2, counting from 1.
        val rows = listOf(row("Aina", "MY01", 1200L), row("", "MY02", 1200L))
        val answer = OrderTestSupport.service(TaskService::class.java).rateOrderList(body(rows)).awaitFlashResponse(false, true)!!
        assertNotEquals(1, answer.code)
        assertEquals("Row 2: please enter the receiver and the address", answer.message)
    }
}
