/*
 * Calls the receiver-book endpoints through ReceiverAddressApi and WarehouseApi built by
 * session.service. Each call is awaited and unwrapped by awaitFlashResponse. The test adds two
 * receivers, finds Farid by keyword, edits him and reads the book back, then sends a short phone
 * and expects a refusal. It deletes Farid, deletes him a second time, and checks the server's
 * ka_receivers table directly.
 */
package com.velmebex.enterpriseuser

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.reciveraddress.ReceiverAddressApi
import com.velmebex.enterpriseuser.reciveraddress.data.AddReceiverAddressBody
import com.velmebex.enterpriseuser.warehouse.WarehouseApi
import com.velmebex.express.network.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The enterprise receiver book's changes: a receiver edited on UpdateReceiverAddressFragment (its
 * submitAddress) and deleted from BAddressBookFragment (performDeleteAddress), through ReceiverAddressApi
 * as those screens build it; a change without a usable phone is refused with the server's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ReceiverBookEditJobTest {

    /**
     * The zone codes, postcode and "req-2" are the same for every body. Only the name, phone and
     * detail address change.
     */
    private fun receiver(name: String, phone: String, address: String) = AddReceiverAddressBody(
        "MY10", "MY1001", "MY100101", address, "47400", name, phone, null, "req-2", null
    )

    @Test
    fun aReceiverIsEditedThenDeleted() {
        val session = KaTestSession("receiveredit")
        val api = session.service(ReceiverAddressApi::class.java)
        val book = session.service(WarehouseApi::class.java)
        await { api.addReceiverAddress(receiver("Farid", "0131234567", "12 Jalan Sungai")).awaitFlashResponse() }
        await { api.addReceiverAddress(receiver("Gina", "0137654321", "8 Lorong Bukit")).awaitFlashResponse() }
        // Page 1, keyword "farid". single() needs exactly one match, so the lowercase keyword must
        // still find "Farid".
        val farid = await { book.getAddressList(1, "farid").awaitFlashResponse() }!!.data!!.user_addrbooks.single()

        // A code of 1 is what the test takes as success.
        val edited = await { api.updateReceiverAddress(farid.id!!, receiver("Farid Ahmad", "0131234500", "14 Jalan Sungai")).awaitFlashResponse() }!!
        assertEquals(1, edited.code)
        val afterEdit = await { book.getAddressList(1, "").awaitFlashResponse() }!!.data!!.user_addrbooks
        // After the edit, Farid still lists ahead of Gina, with the new name and phone.
        assertEquals(listOf("Farid Ahmad" to "0131234500", "Gina" to "0137654321"), afterEdit.map { it.name to it.phone })
        assertEquals("14 Jalan Sungai", afterEdit[0].detail_address)

        // "0131" is too short, so the edit is refused and its message is read from the response.
        val refused = await { api.updateReceiverAddress(farid.id!!, receiver("Farid Ahmad", "0131", "14 Jalan Sungai")).awaitFlashResponse() }!!
        assertEquals("Please enter a correct phone number", refused.message)

        assertEquals(1, await { api.deleteReceiverAddress(farid.id!!).awaitFlashResponse() }!!.code)
        assertEquals(listOf("Gina"), await { book.getAddressList(1, "").awaitFlashResponse() }!!.data!!.user_addrbooks.map { it.name })
        // A second delete of the same id is answered with a not-found message, not a success code.
        val again = await { api.deleteReceiverAddress(farid.id!!).awaitFlashResponse() }!!
        assertEquals("The receiver was not found", again.message)
        // startsWith("Farid") covers both the original and the edited name.
        assertTrue(session.rows("ka_receivers").none { it.get("name").asString.startsWith("Farid") })
    }
}
